/*
 * Shows the help page in a WebView, plus a button that opens a store search. onCreateView loads
 * the help-cryptic.html asset if it can be opened, otherwise help.html, and wires the button to
 * onClick.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.InputStream;

public class HelpFragment extends ProgressFragment implements View.OnClickListener {
	
	private static final String TAG = "q";
	private WebView webView;
	private ScrollView scrollView;

	private Button moreGamesButton;

	public static HelpFragment newInstance() {
		return new HelpFragment();
	}

	@Override
	public void onClick(View v) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
		startActivity(marketIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_helppage, container, false);
		
		scrollView = v.findViewById(R.id.scroll);
		webView = v.findViewById(R.id.webview);
		// The cast needs the host activity to be a LearnCrosswordActivity; otherwise a
		// ClassCastException is thrown.
		webView.setWebViewClient(new HelpWebViewClient((LearnCrosswordActivity)getActivity()));

		AssetManager am = getResources().getAssets();

		boolean loaded = false;
		try {
			// Only checks that the asset exists before loading it
			InputStream stream = am.open("help-cryptic.html");
			stream.close();
			webView.loadUrl("file:///android_asset/" + "help-cryptic.html");	
			// Set only after loadUrl, so any IOException from open or close leaves it false and
			// the fallback page loads.
			loaded = true;
		} 
		catch (IOException e) {	
		}

		if (!loaded) {
			webView.loadUrl("file:///android_asset/help.html");				
		}


		moreGamesButton = v.findViewById(R.id.moreGames);
		// The fragment is its own click listener, so this button is the only view routed to
		// onClick.
		moreGamesButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Constrain help menu options.
		menu.setGroupVisible(R.id.chapter_menu, false);
		menu.setGroupVisible(R.id.clue_explanation_menu, false);
		menu.setGroupVisible(R.id.puzzle_grid_menu, false);
	}

}
