/*
 * Base for pages that read and write the stored Progress of their section. Each method looks up
 * the Progress in the activity's progressByKey map under section.formatDate() and changes the
 * fields concerned. The save methods then pass that same object to ProgressViewModel.insert. So
 * section must be set, and its key present in the map, before any call. readAsset loads an asset
 * and returns the activity's decrypted text.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.arch.lifecycle.ViewModelProviders;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;
import com.fenvidex.learn.cryptic.crosswords.storage.Progress;
import com.fenvidex.learn.cryptic.crosswords.storage.ProgressViewModel;

import java.io.IOException;
import java.io.InputStream;

/**
* Base class for all of the specific fragments
*/
public abstract class ProgressFragment extends BaseFragment {
    private static final String TAG = "d";

    protected ProgressNode section = null;
    private ProgressViewModel progressModel;

    public void saveProgressWithNote(float score, String note) {

        // The view model is fetched on each call, scoped to this fragment. The Progress object is
        // the one held in the activity's map, so the change shows there even before insert runs.
        progressModel = ViewModelProviders.of(this).get(ProgressViewModel.class);
        Progress progress = ((LearnCrosswordActivity) getActivity()).progressByKey.get(section.formatDate());
        progress.setPercentage(score);
        progress.setUserData(note);
        progressModel.insert(progress);

    }

    public void saveNote(String note) {

        progressModel = ViewModelProviders.of(this).get(ProgressViewModel.class);
        Progress progress = ((LearnCrosswordActivity) getActivity()).progressByKey.get(section.formatDate());
        progress.setUserData(note);
        progressModel.insert(progress);

    }

    public void saveProgress(float score) {

        progressModel = ViewModelProviders.of(this).get(ProgressViewModel.class);
        Progress progress = ((LearnCrosswordActivity) getActivity()).progressByKey.get(section.formatDate());
        progress.setPercentage(score);
        progressModel.insert(progress);

    }

    /**
     * Reads only the in-memory map; the view model is not consulted.
     */
    public float getProgress() {

        Progress progress = ((LearnCrosswordActivity) getActivity()).progressByKey.get(section.formatDate());
        return progress.getPercentage();
    }

    public void saveCompleted(boolean completed) {
        progressModel = ViewModelProviders.of(this).get(ProgressViewModel.class);
        Progress progress = ((LearnCrosswordActivity) getActivity()).progressByKey.get(section.formatDate());
        // The completed flag is stored in the sparklesShown field.
        progress.setSparklesShown(completed);
        progressModel.insert(progress);
    }

    /**
     * Reads the whole asset and hands the bytes to the activity's decrypt. A read error goes to
     * the caller.
     */
    public String readAsset(String path) throws IOException {
        InputStream is = getActivity().getAssets().open(path);
        byte[] input = org.apache.commons.io.IOUtils.toByteArray(is);
        is.close();

        LearnCrosswordActivity activity = (LearnCrosswordActivity)getActivity();
        return activity.decrypt(input);
    }}
