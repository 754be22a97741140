/*
 * Abstract base for answer tools: each reports the player's guess, whether it is correct and the
 * expected answer, and holds an OnResultChangedListener in listener. showParticles is a shared
 * celebration effect that subclasses can fire from any anchor view.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.app.Activity;
import android.view.View;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

public abstract class AnimatedAnswerFragment extends android.support.v4.app.Fragment {
    private static final String TAG = "e";

    protected ProgressNode section = null;

    // Fires a burst of coloured particles from the anchor view.
    public void showParticles(Activity activity, View anchorView, int numParticles) {
        // Four one-shot systems, one per colour, each emit numParticles particles that live 2000
        // ms at speeds from 0.2 to 0.5, so 10 particles gives 40 in all.
        new com.plattysoft.leonids.ParticleSystem(activity, numParticles, R.drawable.particle_blue, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(anchorView, numParticles);
        new com.plattysoft.leonids.ParticleSystem(activity, numParticles, R.drawable.particle_green, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(anchorView, numParticles);
        new com.plattysoft.leonids.ParticleSystem(activity, numParticles, R.drawable.particle_yellow, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(anchorView, numParticles);
        new com.plattysoft.leonids.ParticleSystem(activity, numParticles, R.drawable.particle_red, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(anchorView, numParticles);

    }
    public OnResultChangedListener listener;

    public abstract String getGuess();

    public abstract boolean isCorrect();

    public abstract String getAnswer();
}
