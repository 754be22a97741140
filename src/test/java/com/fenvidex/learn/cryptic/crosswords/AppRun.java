package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvidex.learn.cryptic.crosswords.storage.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app the way its users do: the launcher Splash, its loader thread, then the
 * LearnCrosswordActivity that Splash opens. The statics that a new process would start without
 * (the database, the paid flag, the build) are reset first, so each test is a fresh install.
 * The updates server is pointed at this machine, where nothing answers unless a test serves it.
 */
public final class AppRun {

    /** A loopback port that nothing listens on. */
    public static final String UPDATES_SERVER = "http://127.0.0.1:9/updates/";

    private AppRun() {
    }

    public static ActivityController<LearnCrosswordActivity> start() throws Exception {
        setStatic(AppDatabase.class, "instance", null);
        setStatic(LearnCrosswordActivity.class, "paid", false);
        CrosswordConfig.buildName = "play";
        CrosswordConfig.updatesServer = UPDATES_SERVER;
        return restart();
    }

    /** A new start of the app, keeping what the last one stored. */
    public static ActivityController<LearnCrosswordActivity> restart() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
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
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
