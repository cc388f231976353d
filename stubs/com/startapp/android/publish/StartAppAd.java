// Stand-in for the StartApp SDK (an ad service, not served and not rebuilt here): it shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
    }

    public void loadAd() {
    }
}
