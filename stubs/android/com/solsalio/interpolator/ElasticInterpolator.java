// Stand-in for the ad SDK's elastic interpolator (com.solsalio): linear.
package com.solsalio.interpolator;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
	}

	public float getInterpolation(float input) {
		return input;
	}
}
