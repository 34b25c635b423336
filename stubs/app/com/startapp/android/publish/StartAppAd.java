// Stand-in for the StartApp ad SDK: an interstitial ad that never has an ad. Loading fails at once, it is never
// ready, and showing it shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public void loadAd(AdEventListener listener) {
		listener.onFailedToReceiveAd(null);
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}

	public void onBackPressed() {
	}
}
