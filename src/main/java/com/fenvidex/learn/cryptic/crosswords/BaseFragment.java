package com.fenvidex.learn.cryptic.crosswords;

//
// Base fragment class.
//
public abstract class BaseFragment extends android.support.v4.app.Fragment {
}
