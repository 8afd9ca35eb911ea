/*
 * Adds a "device" object to a request's JSON, holding the model, the OS release, and 1 or 0 for
 * whether an su binary exists in either usual system path.
 */
package com.online.melroria.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TelphoneInfoUtils {

	/**
	 * Describes this device to the server while it has handed out no did yet; the server shows
	 * the asker's model, release and root state beside each question.
	 */
	public static void addDeviceNode(JSONObject params, Context context) throws JSONException {
		JSONObject device = new JSONObject();
		device.put("device_model", Build.MODEL);
		device.put("release", Build.VERSION.RELEASE);
		// Only /system/bin and /system/xbin are checked; an su anywhere else reads as 0.
		device.put("isroot", new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0);
		params.put("device", device);
	}
}
