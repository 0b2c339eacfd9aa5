// Stand-in for the StartApp search box SDK: sets up nothing.
package com.searchboxsdk.android;

import android.app.Activity;

public class StartAppSearch {
	public static void init(Activity activity, String developerId, String appId) {
	}
}
