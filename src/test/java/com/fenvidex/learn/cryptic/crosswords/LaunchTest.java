/*
 * Starts the app through AppRun, which runs the splash start and returns the resulting
 * LearnCrosswordActivity. It then checks that the fragment in R.id.container is the contents
 * screen, ChapterFragment.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch: Splash loads the content and LearnCrosswordActivity opens on the Contents screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensTheContents() throws Exception {
        LearnCrosswordActivity activity = AppRun.start().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The failure message prints whatever fragment was found, including null.
        assertTrue("" + shown, shown instanceof ChapterFragment);
    }
}
