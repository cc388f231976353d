// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load
// ends in onError, as the real SDK's does when no ad comes, and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread, never inside this call. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
