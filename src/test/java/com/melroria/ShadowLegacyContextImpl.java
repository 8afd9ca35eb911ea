/*
 * Robolectric shadow of ContextImpl that replaces its service-intent check. The framework's strict
 * validation runs only when the running app's target SDK is Lollipop or later. Otherwise an
 * implicit intent is only logged. Test classes opt in through @Config(shadows = ...).
 */
package com.melroria;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A phone's rule for service intents: an intent with neither component nor package is refused
 * only for apps that target Lollipop or later. Robolectric refuses it for every app; this app
 * targets SDK 8 and binds its traffic service by action.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyContextImpl extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target SDK is read from the running application on each call. A manifest targeting 8
		// therefore always takes the lenient branch.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			// An intent that names a component or a package passes with no log at all. A fully
			// implicit one is logged but never rejected.
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}
