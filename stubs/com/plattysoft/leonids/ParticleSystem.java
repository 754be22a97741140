/*
 * Stand-in for the Leonids particle library, which no registry here serves. It draws nothing:
 * a one-shot burst of particles is only a celebration, and the app's state does not depend on it.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) { }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public void oneShot(View emitter, int numParticles) { }
}
