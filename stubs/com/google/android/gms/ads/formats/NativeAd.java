// Stand-in for the Google Mobile Ads SDK's NativeAd: the ad service is not rebuilt here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
