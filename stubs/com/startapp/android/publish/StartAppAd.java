// Stand-in for the StartApp SDK's StartAppAd: no ads are fetched or shown.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void init(Activity activity, String developerId, String appId) {
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}
}
