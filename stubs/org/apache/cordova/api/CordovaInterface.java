// Stand-in for Cordova 2.x's CordovaInterface (no registry serves it): the host.
package org.apache.cordova.api;

import android.content.Context;

public interface CordovaInterface {
	Context getContext();
}
