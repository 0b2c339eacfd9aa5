// Stand-in for the Google AdMob SDK's InterstitialAd: loads nothing and shows nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
