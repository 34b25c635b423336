// Stand-in for the StartApp ad SDK: setting up the SDK does nothing, as no ad is ever served.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
