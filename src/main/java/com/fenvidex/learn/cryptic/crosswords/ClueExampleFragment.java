/*
 * Hosts a clue-type example page: it picks an interactive tool fragment from the section's example
 * or explanation data, embeds it as a child fragment, and loads the section's HTML text into a web
 * view. The tool receives the section's saved note as its starting guess, and onPause writes the
 * tool's score and answer back, so the note's format is whatever that tool's getAnswer produces.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvidex.learn.cryptic.crosswords.data.CaseInsensitiveWordMap;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.io.IOException;

public class ClueExampleFragment extends ProgressFragment {

    private static final String TAG = "k";
    /**
     * Null until onCreateView chooses a tool; onPause reads it to save progress.
     */
    public AnimatedAnswerFragment toolFragment = null;
    private CaseInsensitiveWordMap exampleData;

    public static ClueExampleFragment newInstance(ProgressNode section, CaseInsensitiveWordMap exampleData) {
        ClueExampleFragment fragment = new ClueExampleFragment();
        fragment.section = section;
        fragment.exampleData = exampleData;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clueexamplepage, container, false);

        if (section != null) {
            // The saved note, or null when the section has no score, becomes the tool's starting
            // guess.
            String savedNote = null;
            if (section.score != null) {
                savedNote = section.score.getUserData();
            }
            if (section.clueTypeExample != null) {
                if (section.clueTypeExample.type == ClueTypes.HIDDEN) {
                    // Tools here get a null listener, so they report no result changes to this
                    // page.
                    toolFragment = HiddenTextFragment.newInstance(section, savedNote, section.clueTypeExample.text, section.clueTypeExample.answer, null);
                } else if (section.clueTypeExample.type == ClueTypes.ANAGRAM) {
                    toolFragment = AnagramFragment.newInstance(section, savedNote, section.clueTypeExample.answer, null);
                } else if (section.clueTypeExample.type == ClueTypes.CHARADE) {

                } else if (section.clueTypeExample.type == ClueTypes.SANDWICH) {

                }
            } else if (section.clueExplanation != null) {
                // Only the first indicator's type picks the tool, so the explanation needs at
                // least one indicator.
                if (section.clueExplanation.explanation.indicators.get(0).type == ClueTypes.CHARADE) {
                    toolFragment = CharadeAndSandwichFragment.newInstance(ClueTypes.CHARADE, section, savedNote, section.clueExplanation.explanation.ingredients, section.clueExplanation.explanation.answer, null, false);
                } else if (section.clueExplanation.explanation.indicators.get(0).type == ClueTypes.SANDWICH) {
                    toolFragment = CharadeAndSandwichFragment.newInstance(ClueTypes.SANDWICH, section, savedNote, section.clueExplanation.explanation.ingredients, section.clueExplanation.explanation.answer, null, false);
                }
            }
            // A type with no tool here (a charade or sandwich example, or another first indicator)
            // leaves toolFragment null, and the page shows no tool.
            if (toolFragment != null) {
                // Replacing rather than adding keeps a single tool in the container if the view is
                // rebuilt.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.tool_fragment_container, toolFragment)
                        .commit();
            }
            try {
                // The page text comes from an asset named after the section title plus ".html".
                String content = readAsset(section.title + ".html");
                LearnCrosswordActivity callingActivity = (LearnCrosswordActivity) getActivity();
                final WebView webview = rootView.findViewById(R.id.webview);
                // The base URL below makes relative references in the page resolve under the app's
                // asset folder, and these settings let scripts on file pages reach other file and
                // non-file URLs.
                webview.getSettings().setAllowFileAccessFromFileURLs(true);
                webview.getSettings().setAllowUniversalAccessFromFileURLs(true);

                webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and the web view is left without
                // content.
                e.printStackTrace();
            }

        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Scores 100 only when the tool is solved, and stores its answer so the next visit can
        // restore it. A page without a tool saves nothing.
        if (toolFragment != null) {
            saveProgressWithNote(toolFragment.isCorrect()?100:0, toolFragment.getAnswer());
        }

    }

}
