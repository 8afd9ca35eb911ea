// Stand-in for the ad SDK's easing kinds (com.solsalio).
package com.solsalio.interpolator;

public class EasingType {
	public enum Type {
		OUT
	}
}
