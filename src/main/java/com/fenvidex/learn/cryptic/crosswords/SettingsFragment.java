package com.fenvidex.learn.cryptic.crosswords;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A simple preference fragment subclass showing the app settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String TAG = "ai";
    String manufacturer = Build.MANUFACTURER;


    public SettingsFragment() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.customBackground));

         return view;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * The activity reloads preferences when the user leaves this screen, so changes made here take
     * effect after that; on pause too, before the activity saves its values over them.
     */
    public void onPause() {
        super.onPause();
        LearnCrosswordActivity activity = (LearnCrosswordActivity)getActivity();
        activity.loadPreferences();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When "pref_showstatusbar" is not stored, it reads as false and the window goes full
        // screen.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean showStatusBar = sharedPreferences.getBoolean("pref_showstatusbar", false);
        if (showStatusBar) {
            // setFlags keeps only the bits inside the mask. FORCE_NOT_FULLSCREEN lies outside the
            // FULLSCREEN mask, so this clears FULLSCREEN and sets nothing else.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {


            // Sets the FULLSCREEN bit, which hides the status bar.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The bottom toolbar stays hidden while settings are shown.
        getActivity().findViewById(R.id.toolbar_bottom2).setVisibility(View.GONE);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }
}
