/*
 * Exercises the progress store through ProgressViewModel under Robolectric, against a fresh
 * database and against an old version-2 file. Every read goes through await, because the model's
 * results appear only after the calls return. Each test first sets AppDatabase's static field
 * instance to null, so it opens its own database rather than one left by another test.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fenvidex.learn.cryptic.crosswords.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Progress storage: rows seeded on first open, saved, averaged per chapter and section, reset. */
@RunWith(RobolectricTestRunner.class)
public class ProgressStorageTest {

    interface Check<T> {
        boolean ok(T value);
    }

    /** Observes the LiveData and runs the main looper until its value passes the check. */
    static <T> T await(LiveData<T> data, Check<T> check) throws InterruptedException {
        // The observer does nothing; it only makes the LiveData active, since a LiveData that
        // loads on first observation would never fill getValue otherwise.
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T value) {
            }
        };
        data.observeForever(observer);
        try {
            // 500 rounds of idle plus a 10 ms sleep give roughly five seconds before the
            // AssertionError. Idle runs tasks posted to the main looper, where new values are
            // delivered, and the sleep lets other threads finish writing.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = data.getValue();
                if (value != null && check.ok(value)) {
                    return value;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no matching value; last: " + data.getValue());
        } finally {
            // Removed in finally, so a passed or failed wait leaves no observer behind for the
            // next await on the same LiveData.
            data.removeObserver(observer);
        }
    }

    static Progress find(List<Progress> rows, String id) {
        for (Progress p : rows) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void seedsSavesAveragesAndResets() throws Exception {
        AppRun.setStatic(AppDatabase.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        ProgressViewModel model = new ProgressViewModel(app);

        // Seeding happens on first open, and this waits until the row with id "overall" has
        // appeared.
        List<Progress> seeded = await(model.getAllProgress(), rows -> find(rows, "overall") != null);
        Progress page = find(seeded, "0-1-02");
        assertNotNull(page);
        assertEquals(0f, page.getPercentage(), 0f);
        int chapter0Rows = 0;
        int section01Rows = 0;
        for (Progress p : seeded) {
            if (p.getChapterId() == 0) {
                chapter0Rows++;
                if (p.getSectionId() == 1) {
                    section01Rows++;
                }
            }
        }
        // Chapter 0 must hold more rows than its section 1, so the two expected averages differ:
        // for example, 20 and 5 rows give 5 and 20.
        assertTrue(chapter0Rows > section01Rows);

        page.setPercentage(100f);
        page.setUserData("guess");
        model.update(page);
        List<Progress> saved = await(model.getAllProgress(),
                rows -> find(rows, "0-1-02").getPercentage() == 100f);
        assertEquals("guess", find(saved, "0-1-02").getUserData());

        // With only "0-1-02" at 100 and every other counted row at 0, the mean is 100 / count.
        final float chapterAverage = 100f / chapter0Rows;
        final float sectionAverage = 100f / section01Rows;
        await(model.getProgressByChapter(0), p -> Math.abs(p.getPercentage() - chapterAverage) < 1e-3);
        await(model.getProgressBySection(0, 1), p -> Math.abs(p.getPercentage() - sectionAverage) < 1e-3);
        await(model.getProgressBySection(0, 2), p -> p.getPercentage() == 0f);

        model.clearAll();
        List<Progress> reset = await(model.getAllProgress(),
                rows -> find(rows, "0-1-02").getPercentage() == 0f);
        assertEquals("", find(reset, "0-1-02").getUserData());
        assertEquals(seeded.size(), reset.size());
    }

    /** A version-2 file from an older install: its renamed rows land in the sections that a new install seeds. */
    @Test
    public void versionTwoProgressMovesIntoTheSeededSections() throws Exception {
        AppRun.setStatic(AppDatabase.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // A file named progress_db, with the old table shape and user_version 2, is written before
        // the model opens it, so that opening must carry its rows forward.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("progress_db"), null);
        old.execSQL("CREATE TABLE `Progress` (`id` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, "
                + "`percentage` REAL, `userData` TEXT, `sparklesShown` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO Progress VALUES ('5-5-00', 5, 5, 100, 'done', 1), ('5-5-01', 5, 5, 0, '', 0)");
        old.setVersion(2);
        old.close();

        List<Progress> rows = await(new ProgressViewModel(app).getAllProgress(), r -> find(r, "5-4-01") != null);
        assertEquals(4, find(rows, "5-4-01").getSectionId());
        // 100 can only come from the old "5-5-00", the one row stored at 100. Its progress now
        // sits under "5-4-01" in section 4, while a "5-5-00" id exists again in section 5.
        assertEquals(100f, find(rows, "5-4-01").getPercentage(), 0f);
        assertEquals(5, find(rows, "5-5-00").getSectionId());
    }
}
