// Stand-in for the StartApp SDK (an ad service, not served and not rebuilt here).
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
