// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd: the ad service is not rebuilt here.
// It holds a headline, a body and a call to action, and no images.
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;

    /**
     * Public here; in the real SDK UnifiedNativeAd is abstract and only a loader supplies one.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
