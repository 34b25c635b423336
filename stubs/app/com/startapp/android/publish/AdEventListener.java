// Stand-in for the StartApp ad SDK: told whether StartAppAd.loadAd got an ad (the stand-in never does).
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
