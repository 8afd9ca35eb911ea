// Stand-in for the ad SDK's bounce interpolator (com.solsalio): linear.
package com.solsalio.interpolator;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	public BounceInterpolator(EasingType.Type type) {
	}

	public float getInterpolation(float input) {
		return input;
	}
}
