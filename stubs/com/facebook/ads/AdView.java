// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an empty
// banner whose every load ends in onError, as the real SDK's does when no ad comes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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

    public void destroy() {
        listener = null;
    }
}
