/*
 * Intercepts links clicked in a help WebView. Three fixed page URLs trigger app actions: sending
 * feedback, or opening CrosswordConfig.liteAppUri or CrosswordConfig.otherAppUri. Every other URL
 * is loaded in the same WebView. Returning true for every URL keeps navigation out of any external
 * browser.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebViewClient extends WebViewClient {
    private LearnCrosswordActivity activity;

    HelpWebViewClient(LearnCrosswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if(url.equals("https://www.puzzle-studio.example/feedback.html")) {
            // With a null activity the click is still consumed, so the feedback link then does
            // nothing.
            if(activity != null) {
                activity.sendFeedback("(he)");
            }
            // Consume the event
            return true;
        }
        else if(url.equals("https://www.puzzle-studio.example/cryptic.html")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.liteAppUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            view.getContext().startActivity(intent);
            return true;
        }
        // This is a separate if, but the earlier branches return, so it is reached only for URLs
        // other than the first two.
        if(url.equals("https://www.puzzle-studio.example/best-cryptic.html")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.otherAppUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            view.getContext().startActivity(intent);
            return true;
        }
        else {
            // open link in WebView and do not make phone go to the Internet Browser layer
            view.loadUrl(url);
            return true;
        }
    }
}
