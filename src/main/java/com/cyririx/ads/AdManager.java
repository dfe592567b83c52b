/*
 * Manages AdMob interstitials, a banner, native ads and Unity video ads through one static
 * instance, and reports their events to a single AdEvents listener. The interstitial slots are
 * three parallel arrays indexed by slot number: ad unit ids from interstitialArrayAM, fire rates
 * from fireRate, and click counts. Callers name a slot by passing its number as a string. When
 * built for the start screen, the start interstitial loads first, and the slot interstitials are
 * created only once that load succeeds or fails; otherwise they are created at once. The static
 * appInForeground flag, set by activities, decides whether any interstitial is shown.
 */
package com.cyririx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class AdManager{
    /**
     * Set by the first constructor to run and cleared by release; getInstance returns it.
     */
    public static AdManager instance;
    private AdEvents listener;
    private Activity activity;
    Context context;
    String[] interstitialIds;
    private List<InterstitialAd> interstitials;
    private InterstitialAd startInterstitial;
    /**
     * fireRates[i] is the number of triggers between shows of slot i, and clickCounts[i] counts
     * triggers since the last show. fireRates needs at least as many entries as interstitialIds,
     * since both are indexed by the same slot number.
     */
    String [] fireRates;
    int[] clickCounts;
    /**
     * One flag for all slots: it is set when countAndShowInterstitial or a close starts a slot
     * load, and cleared when any slot finishes loading or fails.
     */
    boolean interstitialLoading = false;
    public static boolean appInForeground;
    /**
     * True from showing a slot interstitial until its onAdClosed; while it is set, triggers are
     * neither counted nor shown.
     */
    boolean interstitialShowing = false;
    /**
     * Makes initInterstitials run its body once, whichever path reaches it first.
     */
    boolean interstitialsInitialized = false;
    AdRequest adRequest;
    private AdView bannerView;
    ArrayList<UnifiedNativeAd> nativeAds;
    private UnityAdsListener unityListener;

    /**
     * Turns Unity Ads placement events into listener calls. The DefaultVideo placement is reported
     * under the ExitAd key, and the RewardVideo placement under its own name. Ids are compared
     * ignoring case, other placements are ignored, and Ready and Error are only logged.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String id) {
            Log.v("UNITY_ADS","Ready");
        }

        @Override
        public void onUnityAdsStart(String id) {
            if (AdManager.this.listener != null) {
                Log.v("UNITY_ADS","Start");
                if (id.equalsIgnoreCase(AdManager.this.context.getResources().getString(R.string.DefaultVideo))) {
                    AdManager.this.listener.onInterstitialOpened(AdManager.this.context.getResources().getString(R.string.ExitAd));
                } else if (id.equalsIgnoreCase(AdManager.this.context.getResources().getString(R.string.RewardVideo))) {
                    AdManager.this.listener.onInterstitialOpened(AdManager.this.context.getResources().getString(R.string.RewardVideo));
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String id, UnityAds.FinishState result) {
            if (AdManager.this.listener != null) {
                if (id.equalsIgnoreCase(AdManager.this.context.getResources().getString(R.string.DefaultVideo))) {
                    Log.v("UNITY_ADS","Finish DefaultVideo");
                    AdManager.this.listener.onInterstitialClosed(AdManager.this.context.getResources().getString(R.string.ExitAd));
                } else if (id.equalsIgnoreCase(AdManager.this.context.getResources().getString(R.string.RewardVideo))){
                    Log.v("UNITY_ADS","Finish RewardedVideo");
                    AdManager.this.listener.onInterstitialClosed(AdManager.this.context.getResources().getString(R.string.RewardVideo));
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.v("UNITY_ADS","Error: "+message);
        }
    }

    /**
     * The String given to the open and close callbacks is the slot number for slot interstitials,
     * or the StartAd, ExitAd or RewardVideo resource string for the other ads.
     */
    public interface AdEvents {
        void onInterstitialOpened(String index);

        void onInterstitialClosed(String index);

        void onNativeAdLoaded(UnifiedNativeAd ad);

        void onNativeAdClicked();

        void onBannerLoaded();

        void onBannerFailed();

        void onBannerClicked();
    }

    /**
     * A second construction while an instance exists returns early: the new object keeps unset
     * fields, and getInstance still returns the first one. Call release before building a fresh
     * instance.
     */
    public AdManager(Context c, boolean startScreen) {
        if (instance != null) {
            return;
        }
        adRequest = new AdRequest.Builder().build();
        instance = this;
        nativeAds = new ArrayList<>();
        context = c;
        try {
            // MobileAds is initialized only when the AdMobAppID resource is non-empty and differs,
            // ignoring case, from the literal shown; a missing resource is caught and logged.
            if (!"app_id_za_adMob".equalsIgnoreCase(context.getString(R.string.AdMobAppID)) && context.getString(R.string.AdMobAppID).length() > 0)
                MobileAds.initialize(context, context.getString(R.string.AdMobAppID));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


        interstitialIds = context.getResources().getStringArray(R.array.interstitialArrayAM);
        fireRates = context.getResources().getStringArray(R.array.fireRate);
        // Assumed in front at construction, until an activity's onResume or onPause updates it.
        appInForeground = true;
        unityListener = new UnityAdsListener();


        // On the start screen path, initInterstitials waits for the start ad's load or failure
        // callback.
        if (startScreen) {
            loadStartInterstitial();
        } else {
            initInterstitials();
        }


    }


    /**
     * One listener serves all ads; the banner and native callbacks call it without a null check,
     * so set it before those ads load.
     */
    public void setListener(AdEvents listener) {
        this.listener = listener;
    }


    public static AdManager getInstance() {
        return instance;
    }

    /**
     * The start interstitial is created once and reused; later calls only request another load.
     */
    private void loadStartInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        if (startInterstitial == null) {
            startInterstitial = new InterstitialAd(context);
            startInterstitial.setAdUnitId(context.getString(R.string.startAM));
            startInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.v("INTERSTITIAL_START_AM", "Closed");
                    if (listener != null)
                        listener.onInterstitialClosed(context.getResources().getString(R.string.StartAd));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v("INTERSTITIAL_START_AM", "Error: " + String.valueOf(errorCode));
                    // Success and failure of the start ad both go on to create the slot
                    // interstitials, so they start loading after it.
                    initInterstitials();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("INTERSTITIAL_START_AM", "Loaded");
                    initInterstitials();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        Log.v("INTERSTITIAL_START_AM", "Opened");
                        listener.onInterstitialOpened(context.getResources().getString(R.string.StartAd));
                    } else {
                        Log.v("INTERSTITIAL_START_AM", "Opened = null");
                    }
                }
            });
        }

        try {
            if (!startInterstitial.isLoaded() || !startInterstitial.isLoading()) {
                startInterstitial.loadAd(adRequest);
            }
        } catch (NoClassDefFoundError e) {

        }
    }

    /**
     * Builds one InterstitialAd per id in interstitialIds, zeroes its counter and starts every
     * load. An empty id array gives no slots, and any later trigger index then falls outside
     * clickCounts.
     */
    void initInterstitials() {
        if(!interstitialsInitialized) {
            interstitialsInitialized = true;
            interstitials = new ArrayList<>();
            clickCounts = new int[interstitialIds.length];
            for (int i = 0; i < interstitialIds.length; i++) {
                interstitials.add(createInterstitial(interstitialIds[i], i));
                clickCounts[i] = 0;
            }
            loadInterstitials();
        }
    }

    void loadInterstitials() {
        for (int i = 0; i < interstitialIds.length; i++) {
            if (!interstitials.get(i).isLoaded() || !interstitials.get(i).isLoading()) {
                interstitials.get(i).loadAd(adRequest);
            }

        }
    }

    /**
     * Returns true only when the app is in front and the start ad exists and has loaded; the start
     * ad's close callback does not request another load.
     */
    public boolean showStartInterstitial() {
        if (appInForeground) {
            if(startInterstitial != null) {
                if (startInterstitial.isLoaded()) {
                    startInterstitial.show();
                    return true;
                }
            }
        }
        return false;
    }

    // Counts a trigger for the given slot and shows its interstitial once the slot's fire rate is reached
    public boolean countAndShowInterstitial(String index) {
        if(appInForeground) {
            if(interstitialsInitialized) {
                if (!interstitialShowing) {
                    // index must parse as an integer below the slot count, or parseInt or the
                    // array access throws. Example with fireRates[i] of 3: the first two calls
                    // raise clickCounts[i] to 1 and 2 and return false. The third reaches 3,
                    // resets the count to 0 and shows the ad if it has loaded. If it has not, that
                    // trigger is spent, a load starts unless one is pending, and the next show
                    // needs three more triggers.
                    int i = Integer.parseInt(index);
                    clickCounts[i]++;
                    if (Integer.parseInt(fireRates[i]) == clickCounts[i]) {
                        clickCounts[i] = 0;
                        if (interstitials.get(i).isLoaded()) {
                            interstitialShowing = true;
                            interstitials.get(i).show();
                            return true;
                        } else {
                            if (!interstitialLoading) {
                                interstitialLoading = true;
                                interstitials.get(i).loadAd(adRequest);
                            }
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {

                // A trigger that arrives before initialization creates the slots instead of being
                // counted, then returns false.
                initInterstitials();

            }
        }
        return false;
    }

    /**
     * idx is captured so each listener reports and reloads its own slot.
     */
    private InterstitialAd createInterstitial(String id, final int idx) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(id); //id in array position
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.v("INTERSTITIAL_AM", "Opened");
                if (listener != null) {
                    listener.onInterstitialOpened(String.valueOf(idx));
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
                // Loaded and failed both clear the shared loading flag, whichever slot set it.
                interstitialLoading = false;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.v("INTERSTITIAL_AM", "Failed");
                interstitialLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("INTERSTITIAL_AM", "Closed");
                // Clears the block set when the ad was shown, then reloads this slot so it can
                // show again at its next fire-rate hit.
                interstitialShowing = false;
                if (listener != null) {
                    listener.onInterstitialClosed(String.valueOf(idx));
                }
                if (!interstitials.get(idx).isLoading() || !interstitials.get(idx).isLoaded()) {
                    interstitialLoading = true;
                    interstitials.get(idx).loadAd(adRequest);

                }

            }
        });
        return interstitial;
    }

    /**
     * Each call builds a new smart banner and replaces bannerView; it uses the shared ad request,
     * built here if the constructor did not set one.
     */
    public AdView createBanner(Activity activity) {
        bannerView = new AdView(activity);
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(activity.getResources().getString(R.string.bannerAM));
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdClicked();
                Log.v("BANNER_AM", "Opened");
                listener.onBannerClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("BANNER_AM", "Opened");
                listener.onBannerFailed();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("BANNER_AM", "Opened");
                listener.onBannerLoaded();
            }
        });
        if (adRequest != null) {
            bannerView.loadAd(adRequest);
        } else {
            adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
        }
        Log.v("BANNER", "Return Banner");
        return bannerView;
    }

    /**
     * Hands out the cached native ad at the front of nativeAds if there is one; otherwise it
     * starts a load whose result goes straight to the listener without entering the list.
     */
    public void showNativeAd() {
        if(nativeAds.isEmpty()){
            Log.v("NATIVE_ADMOB","Empty Array");
            loadNativeAd();
        } else {
            Log.v("NATIVE_ADMOB","Get one Native Ad");
            listener.onNativeAdLoaded(nativeAds.remove(0));
        }
    }


    private void loadNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.nativeAM));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                listener.onNativeAdLoaded(unifiedNativeAd);
            }
        });
        // Places the AdChoices icon in the top right corner of the native ad.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {


            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onNativeAdClicked();
            }

            // Load failures are only logged, and no retry is made.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("NATIVE_ADMOB: ", String.valueOf(errorCode));
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stores the activity that showVideoAd later passes to UnityAds.show, so this must run before
     * showVideoAd. Unity Ads is initialized with the exitUnity resource only while it reports not
     * yet initialized.
     */
    public void initUnityAds(Activity a) {
        activity = a;
        if (unityListener == null) {
            unityListener = new UnityAdsListener();
        }
        if (!UnityAds.isInitialized()) {
            Log.v("UNITY_ADS","isInitialized_Video");
            UnityAds.initialize(activity, activity.getResources().getString(R.string.exitUnity), unityListener);
        }
    }

    /**
     * Returns true only when the DefaultVideo placement is ready and show has been called; its
     * start and finish then arrive through UnityAdsListener.
     */
    public boolean showVideoAd(){
        if(UnityAds.isReady(context.getString(R.string.DefaultVideo))){
            Log.v("UNITY_ADS","isShow_Video");
            UnityAds.show(activity,context.getString(R.string.DefaultVideo));
            return true;
        }
        return false;
    }
    /**
     * Only clears the static reference, so getInstance returns null, callers such as the back
     * handler skip ads, and the next constructor builds a full instance.
     */
    public void release() {
        instance = null;
    }


}
