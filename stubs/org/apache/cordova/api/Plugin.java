// Stand-in for Cordova 2.x's Plugin (no registry serves it).
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	/** The page here is the log, under the tag "JavaScript". */
	public void sendJavascript(String statement) {
		LOG.d("JavaScript", statement);
	}
}
