/*
 * Shows the privacy policy text with tappable links and sends the back press through the ad
 * manager's Back interstitial.
 */
package com.cyririx;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyririx.ads.AdManager;

public class PrivacyPolicyActivity extends Activity implements AdManager.AdEvents{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Unlike the other screens, this constructs a new ad manager on every creation without
        // checking for an existing instance, then registers as its listener.
        new AdManager(this, false);
        if (AdManager.getInstance() != null)
            AdManager.getInstance().setListener(this);

        ((TextView) findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onBackPressed() {
        boolean showAd = false;
        if (AdManager.getInstance() != null)
            showAd = AdManager.getInstance().countAndShowInterstitial(getString(R.string.Back));

        // Finishes at once only when no interstitial was shown; otherwise onInterstitialClosed
        // finishes after the ad.
        if (!showAd)
            finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.appInForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.appInForeground = true;
    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailed() {

    }

    @Override
    public void onInterstitialClosed(String placement) {
        // Finishes whatever the placement.
        finish();
    }

    @Override
    public void onInterstitialOpened(String placement) {

    }

	@Override
	public void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		
	}

	@Override
	public void onNativeAdClicked() {
		
	}
    
}
