/*
 * Holds one permission name as a compile-time string constant.
 */
package com.melroria;

public final class Manifest {
	public static final class permission {
		public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
	}
}
