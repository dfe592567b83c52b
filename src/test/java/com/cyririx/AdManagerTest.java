/*
 * Robolectric tests of AdManager's interstitial slots, start interstitial, Unity exit video and
 * banner, checked through a listener that records what it hears. TestSupport.freshState runs
 * before each test, and TestSupport.idle lets pending loads and closes run, so assertions on
 * either side of an idle check behaviour before and after an ad is ready or closed. Two tests read
 * private fields by name through reflection, so renaming those fields breaks them only at run
 * time.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;

import com.cyririx.ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** A screen's listener that writes down the interstitial events it hears. */
    static class Events implements AdManager.AdEvents {
        /**
         * Entries read "opened X" or "closed X", where X is the slot or placement name.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void onInterstitialOpened(String index) { heard.add("opened " + index); }
        @Override public void onInterstitialClosed(String index) { heard.add("closed " + index); }
        @Override public void onNativeAdLoaded(UnifiedNativeAd ad) { }
        @Override public void onNativeAdClicked() { }
        @Override public void onBannerLoaded() { }
        @Override public void onBannerFailed() { }
        @Override public void onBannerClicked() { }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    /**
     * startScreen goes to the manager's second argument; StartActivity passes true there.
     */
    private AdManager ads(boolean startScreen) {
        AdManager ads = new AdManager(TestSupport.app(), startScreen);
        ads.setListener(events);
        return ads;
    }

    @Test
    public void aSlotShowsOnItsFireRateThenCountsAgain() {
        AdManager ads = ads(false);
        TestSupport.idle();
        // Slot "0" is expected to show on every third count. A fourth call during the show returns
        // false, and after the idle closes the ad the count starts again from zero.
        for (int cycle = 0; cycle < 2; cycle++) {
            assertFalse(ads.countAndShowInterstitial("0"));
            assertFalse(ads.countAndShowInterstitial("0"));
            assertTrue(ads.countAndShowInterstitial("0"));
            // nothing counts while the ad shows
            assertFalse(ads.countAndShowInterstitial("0"));
            TestSupport.idle();
        }
        assertEquals(Arrays.asList("opened 0", "closed 0", "opened 0", "closed 0"), events.heard);
    }

    @Test
    public void aSlotWhoseAdIsNotReadyWaitsAFullCycle() {
        AdManager ads = ads(false);
        // No idle has run yet, so the slot's ad is not ready; after the idle the test still
        // expects two more calls before it shows.
        assertFalse(ads.countAndShowInterstitial("1"));
        assertFalse(ads.countAndShowInterstitial("1"));
        TestSupport.idle();
        assertFalse(ads.countAndShowInterstitial("1"));
        assertTrue(ads.countAndShowInterstitial("1"));
    }

    @Test
    public void aSlotStillLoadsOnDemandAfterAnotherSlotReloaded() {
        AdManager ads = ads(false);
        TestSupport.idle();
        for (int n = 0; n < 3; n++) ads.countAndShowInterstitial("0");
        TestSupport.idle();
        // slot 1's load failed
        List<InterstitialAd> slots = ReflectionHelpers.getField(ads, "interstitials");
        ReflectionHelpers.setField(slots.get(1), "loaded", false);
        ads.countAndShowInterstitial("1");
        ads.countAndShowInterstitial("1");
        assertTrue(slots.get(1).isLoading());
    }

    @Test
    public void aClosedInterstitialFinishesTheScreen() {
        // Camera 0 faces back at orientation 90; with the camera permission granted, the camera
        // screen can build its preview and its ads.
        TestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        TestSupport.grant(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idle();
        // Two counts on slot "0" make the back press the third, so it shows the ad, and the screen
        // finishes only when the idle closes it.
        AdManager.getInstance().countAndShowInterstitial("0");
        AdManager.getInstance().countAndShowInterstitial("0");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartInterstitialShowsOnceLoadedAndThenTheSlotsLoad() {
        AdManager ads = ads(true);
        // False before any idle because the start ad has not loaded; once it has closed, slot "1"
        // is expected to show on its second count.
        assertFalse(ads.showStartInterstitial());
        TestSupport.idle();
        assertTrue(ads.showStartInterstitial());
        TestSupport.idle();
        assertEquals(Arrays.asList("opened StartAd", "closed StartAd"), events.heard);
        assertFalse(ads.countAndShowInterstitial("1"));
        assertTrue(ads.countAndShowInterstitial("1"));
    }

    @Test
    public void theUnityVideoShowsWhenReady() {
        AdManager ads = ads(false);
        // initUnityAds is given a privacy policy screen, which takes the listener, so events is
        // set again afterwards.
        ads.initUnityAds(Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get());
        // the screen made itself the listener
        ads.setListener(events);
        // Not ready before the idle; after it the video shows, and the next idle records its
        // opening and closing under ExitAd.
        assertFalse(ads.showVideoAd());
        TestSupport.idle();
        assertTrue(ads.showVideoAd());
        TestSupport.idle();
        assertEquals(Arrays.asList("opened ExitAd", "closed ExitAd"), events.heard);
    }

    @Test
    public void theBannerShowsOnLoadHidesOnFailureAndIsReplacedOnClick() {
        TestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idle();
        // The container is visible once the first banner load succeeds.
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        AdView banner = (AdView) activity.adContainer.getChildAt(0);
        // Reads the AdView's private adListener field by name, to fire its callbacks directly.
        AdListener listener = ReflectionHelpers.getField(banner, "adListener");

        // Error code 3 hides the container, a later load shows it again, and opening the ad swaps
        // in a new AdView while keeping exactly one child.
        listener.onAdFailedToLoad(3);
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        listener.onAdLoaded();
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        listener.onAdOpened();
        assertEquals(1, activity.adContainer.getChildCount());
        assertNotSame(banner, activity.adContainer.getChildAt(0));
    }
}
