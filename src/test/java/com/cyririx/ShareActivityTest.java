/*
 * Robolectric tests of ShareActivity, the finish screen. Each test resets the app's statics, puts
 * a red-and-blue picture in AppState's shareBitmap, builds the activity and runs the main looper
 * so that the ads it asked for arrive. The tests check the native ad's shortened texts, a native
 * ad with only a headline, the controls' layout while the banner shows, and the back paths with
 * and without an AdManager.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.cyririx.ads.AdManager;
import com.cyririx.state.AppState;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The finish screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ShareActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshState();
        AppState.getInstance().shareBitmap = TestSupport.halves(60, 40);
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // AdLoader and AdView post their results to the main looper; idling delivers them before
        // any test looks at the screen.
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNativeAdWithItsTextsCutInPlaceOfTheBanner() {
        ViewGroup holder = activity.findViewById(R.id.NativeHolderShare);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(1, holder.getChildCount());
        // The literal is exactly the first 30 characters of the headline that AdLoader supplies,
        // so this expects the headline cut to 30 characters and followed by three dots.
        assertEquals("Stand-in native ad: a headline".substring(0, 30) + "...", text(R.id.contentad_headline));
        // 93 is 90 characters of the body plus the three dots.
        assertEquals(93, text(R.id.contentad_body).length());
        assertTrue(text(R.id.contentad_body).endsWith("..."));
        assertEquals("Install it now", text(R.id.contentad_call_to_action));
        // the banner loaded after the native ad, and stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aNativeAdWithoutBodyOrCallToActionShowsItsHeadline() {
        // A null body shows as empty text rather than failing.
        activity.onNativeAdLoaded(new UnifiedNativeAd("Headline", null, null));
        assertEquals("Headline", text(R.id.contentad_headline));
        assertEquals("", text(R.id.contentad_body));
    }

    @Test
    public void theBackImageGoesThroughTheBackSlot() {
        // the banner shown in place of the native ad
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        TestSupport.assertOnScreen(activity, R.id.back, R.id.facebookImageView, R.id.twitterImageView,
                R.id.instagramImageView, R.id.saveGalleryImageView, R.id.shareImageView);
        AdManager.getInstance().countAndShowInterstitial(activity.getString(R.string.Back));
        activity.findViewById(R.id.back).performClick();
        // The click alone does not finish the screen; it finishes only after idle runs the work
        // the click posted to the main looper.
        assertFalse(activity.isFinishing());
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWithoutTheAdManager() {
        // With no AdManager instance, back finishes the screen at once.
        AdManager.instance = null;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
