/*
 * Exposes progress data to the UI through the app's database singleton. The full-list LiveData is
 * built once and shared, while each call for a chapter or section creates a new LiveData. Writes
 * run on an AsyncTask, so the database is not written from the calling thread.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import java.util.List;

public class ProgressViewModel extends AndroidViewModel {

    private AppDatabase database;

    private final LiveData<List<Progress>> allProgress;

    public ProgressViewModel (Application application) {
        super(application);
        database = AppDatabase.getInstance(this.getApplication());
        // Fetched once, so every observer of getAllProgress shares one query and one invalidation
        // observer.
        allProgress = database.progressDao().getAllProgress();
    }

    public LiveData<List<Progress>> getAllProgress() {
        return allProgress;
    }

    public LiveData<Progress> getProgressByChapter(final int chapterId) {
        return database.progressDao().getProgressByChapter(chapterId);
    }

    public LiveData<Progress> getProgressBySection(final int chapterId, final int sectionId) {
        return database.progressDao().getProgressBySection(chapterId, sectionId);
    }

    public void insert(Progress progress) {
        new SaveProgressTask(database).execute(progress);
    }

    /**
     * Runs the same insert as insert. Because that statement is INSERT OR REPLACE, a Progress
     * whose id already exists overwrites the stored row.
     */
    public void update(Progress progress) {
        new SaveProgressTask(database).execute(progress);
    }

    public void clearAll() {
        database.populateDatabase();
    }

    /**
     * Static so that it holds no reference to the ViewModel, only to the database.
     */
    private static class SaveProgressTask extends AsyncTask<Progress, Void, Void> {

        private AppDatabase database;

        SaveProgressTask(AppDatabase database) {
            this.database = database;
        }

        @Override
        protected Void doInBackground(final Progress... params) {
            // Writes only the first argument; the callers above always pass exactly one Progress.
            database.progressDao().insert(params[0]);
            return null;
        }

    }
}
