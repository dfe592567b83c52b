// Stand-in for the Unity Ads SDK: the ad service is not rebuilt here. initialize makes every
// placement ready later, on the main thread; show reports start, then finish, the same way.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener unityListener) {
        listener = unityListener;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    /**
     * Every show ends COMPLETED here, ready or not; the real SDK can also end SKIPPED or ERROR.
     */
    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
