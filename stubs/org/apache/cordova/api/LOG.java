// Stand-in for Cordova 2.x's LOG (no registry serves it), onto android.util.Log.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
