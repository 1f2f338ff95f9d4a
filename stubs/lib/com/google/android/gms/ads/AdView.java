// Stand-in for Google Play Services (ads): an ad banner that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /** Test hook: the request passed to the last loadAd call, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
