/*
 * Declares the progress store's operations: a batch insert and three observable reads covering all
 * rows, one chapter and one section.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface ProgressDao {
    void insert(Progress... progress);

    LiveData<List<Progress>> getAllProgress();

    LiveData<Progress> getProgressByChapter(final int chapterId);

    LiveData<Progress> getProgressBySection(final int chapterId, final int sectionId);
}
