/*
 * Shows one section as HTML in a WebView and records reading progress. onCreateView calls
 * loadPage, which reads the asset named by the section title, installs a WebViewClient that routes
 * custom links, feedback and site links, and loads the page. Only a successful read leads to
 * saveProgressWithNote. The section is set by newInstance and is not stored in the arguments.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.io.IOException;

/**
 * Wrapper for a WebView, to load the HTML representation of a section.
 *
 */
public class WebPageFragment extends ProgressFragment {

	private static final String TAG = "t";

	public static WebPageFragment newInstance(ProgressNode section) {

		WebPageFragment f = new WebPageFragment();

		f.section = section;

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Allow menu over page
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_webpage, container, false);

		if (section != null) {

			// Coming here is marked as "reading" progress
			if (loadPage(v)) {
				// Progress 100 with an empty note is saved only when the asset was read without an
				// IOException.
				saveProgressWithNote(100, "");
			}
		}

		return v;
	}

	private boolean loadPage(View v) {
		try {

			// A title of "Anagrams" reads Anagrams.html. A missing asset throws IOException, which
			// is caught below, so the page stays empty and false is returned.
			String page = readAsset(section.title + ".html");
			final LearnCrosswordActivity host = (LearnCrosswordActivity)getActivity();
			
			WebView wv = v.findViewById(R.id.webview);

			wv.getSettings().setAllowFileAccessFromFileURLs(true);
			wv.getSettings().setAllowUniversalAccessFromFileURLs(true);

			wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs starting with custom return false so the WebView loads them itself;
                    // onLoadResource then passes them to the host.
                    if (url.startsWith("custom")) {
                        return false;
                    }

                    if (url.equals("https://www.samplepublisher.example/feedback.html")) {
                        if (host != null) {
                            host.sendFeedback("(he)");
                        }
                        // Returning true stops the WebView from opening any of these addresses
                        // itself.
                        return true;
                    }

                    if (url.equals("https://www.samplepublisher.example/cryptic.html")) {
                        // Both site addresses open the same configured website in a separate
                        // document task rather than the linked page.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.websiteUri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        view.getContext().startActivity(browserIntent);
                        return true;

                    }

                    if (url.equals("https://www.samplepublisher.example/best-cryptic.html")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.websiteUri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        view.getContext().startActivity(browserIntent);
                        return true;
                    }

                    // Every other link is handed to an external app through ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
				}
                @Override
                public void onLoadResource(WebView view, String url) {
                    if (url.startsWith("custom")) {
                        // Custom resources are handled by the activity.
                        host.showIndicators(url);
                    } else {
                        super.onLoadResource(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // On a load error the WebView is hidden rather than left showing the error
                    // page.
                    view.setVisibility(View.INVISIBLE);
                }
            });
			

			// Using the asset folder as the base URL lets relative links and images in the page
			// resolve to bundled assets.
			wv.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)	{

		// Hide the chapter, clue explanation and puzzle grid menu groups.
		menu.setGroupVisible(R.id.chapter_menu, false);
		menu.setGroupVisible(R.id.clue_explanation_menu, false);
		menu.setGroupVisible(R.id.puzzle_grid_menu, false);
	}
}
