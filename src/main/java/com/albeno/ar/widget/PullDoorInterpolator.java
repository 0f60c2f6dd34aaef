/*
 * Replaces AnticipateInterpolator's curve with four quadratic arcs after scaling the input by
 * 1.1226. For example, input 1 gives 8 × (1.1226 − 1.0435)² + 0.95 ≈ 1.0, and input 0 gives 0.
 */
package com.albeno.ar.widget;

import android.view.animation.AnticipateInterpolator;

public class PullDoorInterpolator extends AnticipateInterpolator{

	public PullDoorInterpolator() {
		super();
	}

	@Override
	public float getInterpolation(float t) {
	    t *= 1.1226f;
	    if (t < 0.3535f) return quadraticEase(t);
	    else if (t < 0.7408f) return (quadraticEase(t - 0.54719f) + 0.9f);
	    else if (t < 0.9644f) return (quadraticEase(t - 0.8526f) + 0.92f);
	    else return (quadraticEase(t - 1.0435f) + 0.95f);
	}

	private static float quadraticEase(float t) {
	    return (t * t * 8f);
	}
}
