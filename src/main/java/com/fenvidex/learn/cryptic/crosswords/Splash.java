/*
 * Shows a splash layout while app data loads on a background thread, then opens
 * LearnCrosswordActivity and closes itself. The loader keeps the splash up for at least one second
 * in total, however long the load takes.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // Loading runs off the main thread; the loader gets the application context for loadData
        // and this activity for opening the next screen.
        Thread loadThread = new Thread(new SplashLoader(this, getApplicationContext()));
        loadThread.start();
    }

    class SplashLoader implements Runnable {
        private Splash splash;
        private Context context;

        public SplashLoader(Splash splash, Context context) {
            this.context = context;
            this.splash = splash;
        }

        @Override
        public void run() {

            long startedAt = System.currentTimeMillis();

            LearnCrosswordActivity.loadData(context);

            // keep the splash screen up for at least one second
            long waitForRemaining = 1000 - (System.currentTimeMillis() - startedAt);
            // For example, a 300 ms load leaves 700 ms to sleep, and a load of one second or more
            // skips the sleep.
            if (waitForRemaining > 0) {
                try {
                    Thread.sleep(waitForRemaining);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the stack trace is printed and the main screen
                    // opens at once.
                    e.printStackTrace();
                }
            }

            splash.openMainActivity();
        }

    }

    public void openMainActivity() {
        startActivity(new Intent(this, LearnCrosswordActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false blocks the search UI on this screen.
        return false;
    }
}
