/*
 * Previews the composed image that PhotoShowActivity left in AppState.shareBitmap and shows ads
 * around it. onCreate ensures an ad manager, asks it for a native ad, looks up the views, shows a
 * mutable copy of the shared bitmap and adds a banner. A later onNativeAdLoaded swaps the banner
 * for the native ad, and the nativeAdShown flag keeps the banner hidden afterwards. getBitmap
 * returns the original shared bitmap, not the preview copy.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.ads.AdManager;
import com.cyririx.state.AppState;

import java.util.List;

public class ShareActivity extends SaveShareActivity implements AdManager.AdEvents{

	ImageLoader imageLoader;
	boolean viewsFound = false;
	
	private RelativeLayout rootLayout;
	private RelativeLayout adContainer;
	private RelativeLayout container;
	private ImageView imagePreview;
	private RelativeLayout nativeAdHolder;
	private LinearLayout shareLayout;
	private ImageView backButton;
	
	private void findViews()
	{
		rootLayout = (RelativeLayout)findViewById(R.id.root);
		adContainer = (RelativeLayout)findViewById(R.id.adView);
		container = (RelativeLayout)findViewById(R.id.container);
		imagePreview = (ImageView)findViewById(R.id.imagePreview);
		nativeAdHolder = (RelativeLayout)findViewById(R.id.NativeHolderShare);
		shareLayout = (LinearLayout)findViewById(R.id.shareLayout);
		backButton = (ImageView)findViewById(R.id.back);
		// The back arrow calls onBackPressed, so it goes through the same interstitial check as
		// the system back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		viewsFound = true;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
        if (AdManager.getInstance() == null)
			new AdManager(getApplicationContext(), false);
		if (AdManager.getInstance() != null)
		{
			AdManager.getInstance().setListener(this);
			// The native ad is requested before findViews runs; onNativeAdLoaded ignores an ad
			// while nativeAdHolder is still null.
			AdManager.getInstance().showNativeAd();
		}
		
		initImageLoader();
		findViews();
		
		// shareBitmap must be set before this activity starts, as PhotoShowActivity's done button
		// does; the mutable copy gives the preview its own bitmap, apart from the drawing-cache
		// bitmap PhotoShowActivity discards on resume.
		imagePreview.setImageBitmap(AppState.getInstance().shareBitmap.copy(AppState.getInstance().shareBitmap.getConfig(), true));
		loadBanner();
    }
    
    private void loadBanner()
	{
		if (adContainer != null)
		{	
			if (AdManager.getInstance() != null) adContainer.addView(AdManager.getInstance().createBanner(this));
			else
			{
				adContainer = (RelativeLayout) findViewById(R.id.adView);
				adContainer.removeAllViews();
				if (AdManager.getInstance() != null) adContainer.addView(AdManager.getInstance().createBanner(this));
			}
		}			
	}
    
	private void initImageLoader()
	{
		// Configures the ImageLoader singleton with memory caching, stretched exact scaling,
		// 16-bit RGB_565 bitmaps and a weak-reference memory cache.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .defaultDisplayImageOptions(defaultOptions)
        .memoryCache(new WeakMemoryCache())
        .build();
      
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
	}
	
    boolean firstFocus = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);
    	// The first focus change only clears the flag; nothing else runs here.
    	if (firstFocus)
    	{
    		firstFocus = false;
    	}
    	
    }
    
    public void onResume()
    {
    	super.onResume();
    	AdManager.appInForeground = true;
    	if (AdManager.getInstance() != null)
			AdManager.getInstance().setListener(this);
		// A second layout id is tried when findViews found no banner container.
		if (adContainer == null)
		{
			adContainer = (RelativeLayout) findViewById(R.id.adsdkContent);
			adContainer.removeAllViews();
			if (AdManager.getInstance() != null) adContainer.addView(AdManager.getInstance().createBanner(this));	
		}
    }
    
    public void onBackPressed()
    {
    	if (AdManager.getInstance() == null
    			|| !AdManager.getInstance().countAndShowInterstitial(getString(R.string.Back)))
			finish();
    }
    
    public void onInterstitialClosed(String placement)
	{
		// Only the Back placement finishes this screen; other placements leave it open.
		if (placement.equalsIgnoreCase(getString(R.string.Back)))
		{
			finish();
		}
	
	}
    
    /**
     * Once set by a native ad, this stays true and keeps later banner loads from making the banner
     * visible again.
     */
    private boolean nativeAdShown = false;
    
    public void onNativeAdClicked()
    {
    	// A click on the native ad requests the next one from the ad manager.
    	if (AdManager.getInstance() != null)
			AdManager.getInstance().showNativeAd();
    }
	public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
		
		// The native ad replaces the banner: the banner container is hidden, the headline, body
		// and call to action are cut to 30, 90 and 15 characters, the first image is set if there
		// is one, and the ad becomes the holder's only child. A null ad or a missing holder hides
		// the holder instead.
		if (nativeAd != null && nativeAdHolder != null)
		{
			nativeAdShown = true;
			adContainer.setVisibility(View.GONE);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_item, null);

            // Set ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView)adView.getHeadlineView()).setText(truncate(nativeAd.getHeadline(), 30));
            ((TextView)adView.getBodyView()).setText(truncate(nativeAd.getBody(), 90));
            ((TextView)adView.getCallToActionView()).setText(truncate(nativeAd.getCallToAction(), 15));

            List<NativeAd.Image> images = nativeAd.getImages();
            

            if (images.size() > 0)
            { 
               ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            adView.setNativeAd(nativeAd);
			
			nativeAdHolder.removeAllViews();
			nativeAdHolder.setVisibility(RelativeLayout.VISIBLE);
			nativeAdHolder.addView(adView);
			
			Log.v("NATIVE_TEST", "object received");
		}
		else
		{
			if (nativeAdHolder != null) nativeAdHolder.setVisibility(RelativeLayout.GONE);
			Log.v("NATIVE_TEST", "object NOT received");
		}
	}
	
    /**
     * Null text, and text no longer than the limit, is returned unchanged.
     */
    public CharSequence truncate(CharSequence string, int length)
	{
		// Cuts to the limit and appends an ellipsis, e.g. limit 15 on a 20-character call to
		// action gives 15 characters plus ..., 18 in all.
		if (string != null && string.length() > length)
			return string.subSequence(0, length) + "...";
		else
			return string;
	}
    
	@Override
	public void onBannerClicked() {
		// Same banner replacement as in PhotoShowActivity, but a null container is tolerated.
		if (adContainer != null)
			if (adContainer.getChildCount() > 0)
			{
				((AdView)adContainer.getChildAt(0)).destroy();
				adContainer.removeAllViews();
				if (AdManager.getInstance() != null)
					adContainer.addView(AdManager.getInstance().createBanner(this));	
			}
	}
	
	@Override
	public void onBannerLoaded() {
		if (adContainer != null)
		{
			if (!nativeAdShown)
				adContainer.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onBannerFailed() {
		if (adContainer != null) adContainer.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner when one was added; this dereferences adContainer without a null
		// check.
		if (adContainer.getChildCount() > 0)
			((AdView)adContainer.getChildAt(0)).destroy();
	}
	
	@Override
	public void onInterstitialOpened(String placement) {
		
	}

	@Override
	protected Bitmap getBitmap() 
	{
		// Returns the original shared bitmap rather than the copy shown in imagePreview.
		return AppState.getInstance().shareBitmap;
	}
}
