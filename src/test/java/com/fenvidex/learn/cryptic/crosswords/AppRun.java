/*
 * A test helper that runs a whole app launch under Robolectric and waits for its background work.
 * start resets the process-wide statics and build settings, then calls restart. restart clears the
 * per-process caches, launches Splash, waits for it to open LearnCrosswordActivity, and builds
 * that activity from the intent Splash sent. Calling restart alone keeps the database, so stored
 * progress survives as it would across a relaunch.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fenvidex.learn.cryptic.crosswords.promo.RequestQueueManager;
import com.fenvidex.learn.cryptic.crosswords.puzzle.PuzzleLoader;
import com.fenvidex.learn.cryptic.crosswords.storage.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Starts the app the way its users do: the launcher Splash, its loader thread, then the
 * LearnCrosswordActivity that Splash opens. The statics that a new process would start without
 * (the database and the view-model factory holding the last run's application, the paid flag,
 * the build) are reset first, so each test is a fresh install.
 * The updates server is pointed at this machine, where nothing answers unless a test serves it.
 */
public final class AppRun {

    /** A loopback port that nothing listens on. */
    public static final String UPDATES_SERVER = "http://127.0.0.1:9/updates/";

    private AppRun() {
    }

    public static ActivityController<LearnCrosswordActivity> start() throws Exception {
        // These resets use reflection on private static fields. If one of those fields is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails here.
        setStatic(AppDatabase.class, "instance", null);
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        setStatic(LearnCrosswordActivity.class, "paid", false);
        CrosswordConfig.buildName = "play";
        CrosswordConfig.updatesServer = UPDATES_SERVER;
        return restart();
    }

    /** A new start of the app, keeping what the last one stored. */
    public static ActivityController<LearnCrosswordActivity> restart() throws Exception {
        // A new process: the SDK and the request queue belong to this run's application, and no
        // puzzle is cached yet, nor the content that pages fill in as they are answered. As on most
        // phones, the screen takes pinch zoom.
        setStatic(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
        LearnCrosswordActivity.pageKeys.clear();
        setStatic(RequestQueueManager.class, "instance", null);
        setStatic(PuzzleLoader.class, "puzzlesByPack", new HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Splash's loader runs on its own thread. The loop drains the main looper and gives that
        // thread time for up to 500 rounds of about 10 ms each, roughly 5 seconds, before the
        // assertion fails.
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("Splash opened nothing", next);
        ActivityController<LearnCrosswordActivity> controller =
                Robolectric.buildActivity(LearnCrosswordActivity.class, next).setup();
        settle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (Room, AsyncTask) finishes. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of draining plus a 10 ms sleep give other threads about 200 ms to post
        // their results. The final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Works on static fields only, since it sets them with a null receiver; a primitive field
        // such as paid receives the boxed value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
