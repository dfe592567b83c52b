/*
 * Shows a camera or gallery photo with a selectable skin overlay stacked on top, and lets the user
 * cycle through skins and pass the combined image on. onCreate builds the skin list and reads the
 * source from the intent. The first window-focus event decodes and centres the photo, showSkin
 * swaps the overlay view inside contentLayout, and onResume redraws the current skin. currentSkin,
 * skipCleanup and imageMatrix are static, and currentSkin is seeded from AppState on each
 * creation. A back press goes through the ad manager's interstitial callbacks and ends in
 * deletePhotoAndFinish, which removes a camera photo and its media-store row.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyririx.ads.AdManager;
import com.cyririx.listeners.ImageTouchListener;
import com.cyririx.state.AppState;
import com.cyririx.media.ImageOrientationFixer;
import com.cyririx.customComponents.SkinView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoShowActivity extends SaveShareActivity implements
		View.OnClickListener, AdManager.AdEvents {

	/**
	 * When true, onStop skips deleting the photo and recycling the bitmap; onStop, onClick and
	 * onBackPressed each reset it to false.
	 */
	static public boolean skipCleanup = false;
	static public boolean backPressed = false;

	public Display display;
	public ArrayList<String> skinNames;
	public ArrayList<Integer>skinIds;
	
	/**
	 * Holds the decoded gallery photo only until showSkin runs, after which it holds the decoded
	 * skin overlay; onStop recycles whatever it holds at that point.
	 */
	public Bitmap photoBitmap = null;
	public RelativeLayout contentLayout;
	public RelativeLayout skinSelectorLayout;
	public ImageView photoView;
	private RelativeLayout adContainer;
	public String source;
	public Uri photoUri;
	String photoPath;

	/**
	 * Static, and replaced by each photo load with a new matrix carrying only the centring
	 * translation.
	 */
	static public Matrix imageMatrix;
	/**
	 * One-based skin number used to build drawable names such as skin3; nextSkin and previousSkin
	 * keep it within 1..skinCount, and onCreate overwrites it from AppState.
	 */
	static int currentSkin = 1;
	static public boolean skinChanged;
	static int skinCount;

	public Activity activity;
	boolean finishing = false;

	File pendingFile;
	String lastPhotoPath;
	private ImageView nextButton;
	private ImageView prevButton;
	LinearLayout shareLayout;
	ImageView doneButton;
	Intent sourceIntent;

	SkinView skinView;

	private void initViews() {
		photoView = (ImageView) findViewById(R.id.photographyImageView);
		contentLayout = (RelativeLayout) findViewById(R.id.imageContentRelativeLayout);
		nextButton = (ImageView) findViewById(R.id.NextImageView);
		prevButton = (ImageView) findViewById(R.id.PrevImageView);
		skinSelectorLayout = (RelativeLayout) findViewById(R.id.skinSelectorRelativeLayout);
		adContainer = (RelativeLayout) findViewById(R.id.adView);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		doneButton = (ImageView) findViewById(R.id.nextBtn);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.photo_show_activity);

		// Creates the ad manager only if none exists, then registers this activity for banner,
		// interstitial and native-ad callbacks.
		if (AdManager.getInstance() == null)
			new AdManager(getApplicationContext(), false);
		if (AdManager.getInstance() != null)
			AdManager.getInstance().setListener(this);

		activity = this;
		CameraActivity.takingPicture = false;

		display = getWindowManager().getDefaultDisplay();

		// Use prefix "skin" to load all drawables that start with that string
		loadSkins("skin");
		// Sets the wrap-around point for nextSkin and previousSkin; it counts matched field names,
		// so with no matching fields it is 0.
		skinCount = skinIds.size();

		currentSkin = AppState.getInstance().currentSkin;

		sourceIntent = getIntent();
		source = sourceIntent.getStringExtra("activity");
		// A missing activity extra is treated as a gallery launch, which later reads the photoUri
		// extra instead of photoPath.
		if (source == null)
			source = "gallery";
		initViews();
		
	    nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        skinSelectorLayout.setVisibility(View.GONE);
		photoView.setImageBitmap(null);

        // Only when AppState holds YES does the done button replace the share row; its click
        // snapshots the composed layout into AppState.shareBitmap, which ShareActivity reads in
        // its onCreate.
        if (AppState.getInstance().getValue("hasFinishScreen") != null)
        	if (AppState.getInstance().getValue("hasFinishScreen").equals("YES"))
        	{
        		shareLayout.setVisibility(View.GONE);
        		doneButton.setImageResource(getResources().getIdentifier("done_btn", "drawable", getPackageName()));
        		doneButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					    AppState.getInstance().shareBitmap = getBitmap();
					    Intent shareIntent = new Intent(PhotoShowActivity.this, ShareActivity.class);
					    startActivity(shareIntent);
						
					}
				});
        	}
        
        loadBanner();
	}

	
	private void loadBanner()
	{
		// A banner is added only when adContainer was found and an ad manager exists; the else
		// branch clears the re-looked-up container but adds nothing unless the ad manager appeared
		// in between.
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
	
	
	boolean firstFocus = true;
	
	public void onWindowFocusChanged(boolean hasFocus) {

		// Photo loading runs once, on the first focus change; later changes only reach the
		// superclass. A camera launch reads the photoPath extra, and any other source reads
		// photoUri.
		if (firstFocus) {

			if (source.equals("camera")) {
				photoPath = sourceIntent.getStringExtra("photoPath");

				loadCameraPhoto();

				skinSelectorLayout.setVisibility(View.VISIBLE);

			} else {
				photoUri = Uri.parse(sourceIntent.getExtras().getString(
						"photoUri"));

				loadUriPhoto();

				skinSelectorLayout.setVisibility(View.VISIBLE);

			}

			firstFocus = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Load image from file
	 */
	private void loadCameraPhoto() {

		// Falls back to the last successfully decoded path when the intent carried none; if
		// decoding still yields null, the activity finishes without showing anything.
		if (photoPath == null)
			photoPath = lastPhotoPath;
		Bitmap bitmap = decodeFile(photoPath);
		if (bitmap == null) {
			finish();
			return;
		}
		lastPhotoPath = photoPath;
		photoView.setScaleType(ImageView.ScaleType.MATRIX);
		photoView.setImageBitmap(bitmap);
		imageMatrix = new Matrix();
		// Centres only when the bitmap fits the screen in both dimensions, e.g. 400x300 on a
		// 1080x1920 display translates by (340, 810); larger photos stay at the top-left.
		if (bitmap.getWidth() <= display.getWidth()
				&& bitmap.getHeight() <= display.getHeight())
			imageMatrix.postTranslate(
					(display.getWidth() - bitmap.getWidth()) / 2,
					(display.getHeight() - bitmap.getHeight()) / 2);
		photoView.setImageMatrix(imageMatrix);
		photoView.setOnTouchListener(new ImageTouchListener());
		photoView.requestFocus();

		showSkin(currentSkin);
	}

	private void loadUriPhoto() {
		photoBitmap = decodeScaled(photoUri);
		photoView.setScaleType(ImageView.ScaleType.MATRIX);
		photoView.setImageBitmap(photoBitmap);
		imageMatrix = new Matrix();
		// Centres unconditionally, using the size decodeScaled produced, e.g. a 1080x810 bitmap on
		// 1080x1920 is placed at (0, 555).
		imageMatrix.postTranslate(
				(display.getWidth() - photoBitmap.getWidth()) / 2,
				(display.getHeight() - photoBitmap.getHeight()) / 2);
		photoView.setImageMatrix(imageMatrix);
		photoView.setOnTouchListener(new ImageTouchListener());

		showSkin(currentSkin);
	}

	/**
	 * Show preview of selected skin
	 */
	private void showSkin(int skinShown) {

		// Removes the previous overlay before adding the new one, so a skin change leaves one
		// SkinView from this method above the photo.
		contentLayout.removeView(skinView);
		if (photoBitmap != null)
			if (photoBitmap.isRecycled())
				photoBitmap = null;
		
		// Builds the drawable name from the skin number, e.g. 3 gives skin3, and falls back to
		// skin3_locked when getIdentifier returns 0 for the plain name.
		int skinResId = getResources().getIdentifier("skin"+String.valueOf(skinShown), "drawable", getPackageName());
		
		if (skinResId == 0)
			skinResId = getResources().getIdentifier("skin"+String.valueOf(skinShown)+"_locked", "drawable", getPackageName());
		
		// The decoded skin replaces photoBitmap, so after this call photoBitmap holds the overlay
		// image rather than the photo.
		photoBitmap = BitmapFactory.decodeResource(getResources(),
				skinResId);
		skinView = new SkinView(getApplicationContext(), photoBitmap);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		skinView.setLayoutParams(params);
		contentLayout.addView(skinView);
	}

	/**
	 * Load selected skin
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PrevImageView:
			// Clearing skipCleanup and pendingFile on each skin change re-enables the finish-time
			// cleanup in onStop.
			if (skipCleanup)
				skipCleanup = false;
			pendingFile = null;
			previousSkin();
			break;
		case R.id.NextImageView:
			if (skipCleanup)
				skipCleanup = false;
			pendingFile = null;
			nextSkin();
			break;
		}
	}

	/**
	 * Wraps from skin 1 back to skinCount, e.g. with 5 skins 1 goes to 5; values below 1 are left
	 * unchanged and nothing is redrawn.
	 */
	private void previousSkin() {
		if (currentSkin < 1)
			return;
		if (currentSkin == 1)
			currentSkin = skinCount;
		else
			currentSkin--;
		showSkin(currentSkin);
	}

	/**
	 * Wraps from skinCount to 1, e.g. with 5 skins 5 goes to 1; values above skinCount are left
	 * unchanged and nothing is redrawn.
	 */
	private void nextSkin() {
		if (currentSkin > skinCount)
			return;
		if (currentSkin == skinCount)
			currentSkin = 1;
		else
			currentSkin++;
		showSkin(currentSkin);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

	}

	@Override
	protected Bitmap getBitmap() {
		// Returns contentLayout's drawing cache, which shows the photo and skin overlay together;
		// the bitmap belongs to the view, and onResume disables the cache, which discards it, so
		// ShareActivity previews a copy.
		contentLayout.setDrawingCacheEnabled(true);
		return contentLayout.getDrawingCache();
	}

	/**
	 * Create bitmap from file
	 */
	public Bitmap decodeFile(String photoPath) {
		// Decodes at full resolution in ARGB_8888; any exception is logged and yields null, as
		// does an undecodable file, and loadCameraPhoto finishes the activity on null.
		Bitmap bitmap = null;

		try {
			File f = new File(photoPath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		} catch (Exception e) {
			Log.e("loadPhotoFromFile", "Error while loading photo..."
					+ e.toString());
		}
		return bitmap;
	}

	/**
	 * Create bitmap with scaling for high resolution photos
	 */
	private Bitmap decodeScaled(Uri photoUri) {

		Display display = getWindowManager().getDefaultDisplay();
		int dstWidth = display.getWidth();
		int dstHeight = display.getHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. inSampleSize is the smaller of the width and
		// height ratios, e.g. a 4000x3000 photo on 1080x1920 gives min(3, 1) = 1; photos smaller
		// than the screen give 0, which BitmapFactory treats like 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoUri.toString(), options);
		options.inSampleSize = Math.min(options.outWidth / dstWidth, options.outHeight / dstHeight);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(photoUri.toString(), options);
		// Orientation is corrected before scaling, so the fit below uses the rotated width and
		// height.
		bitmap = ImageOrientationFixer.fixOrientation(photoUri.toString(),
				bitmap);

		float scaleWidth = ((float) dstWidth) / bitmap.getWidth();
		float scaleHeight = ((float) dstHeight) / bitmap.getHeight();
		// The smaller ratio makes the whole image fit, e.g. 2000x1500 on 1080x1920 gives min(0.54,
		// 1.28) = 0.54, roughly 1080x810.
		float scale = Math.min(scaleWidth, scaleHeight);

		bitmap = scaleBitmap(bitmap, scale);
		return bitmap;
	}

	private Bitmap scaleBitmap(Bitmap bitmapOrg, float scale) {
		Bitmap resizedBitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// The same factor on both axes keeps the aspect ratio, and filtering smooths the resampled
		// pixels.
		resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
				bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

		if (bitmapOrg != resizedBitmap)
			return resizedBitmap;
		return bitmapOrg;
	}

	/**
	 * Only photos from the camera source are removed, both from the media store and from disk;
	 * without the write-storage permission it returns before finish, so the activity stays open.
	 */
	public void deletePhotoAndFinish() {
		// If photo source is camera, delete photo
		if (source.equals("camera") && photoPath != null) {
			{

				File file = new File(photoPath);
				if (file.exists()) {
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						return;

					deleteFromMediaStore(file);
					file.delete();

				}
			}
		}
		finish();
	}

	public void deleteFromMediaStore(File file) {

		String canonicalPath;
		try {
			// Matches the media-store DATA column by canonical path, falling back to the absolute
			// path if resolving links throws.
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		Uri uri;
		// API levels above 10 delete from the generic files table; older ones use the images
		// table.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			uri = MediaStore.Files.getContentUri("external");
		else
			uri = MediaStore.Images.Media.getContentUri("external");

		int result = getContentResolver().delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		// When no row matched the canonical path, a toast is shown and the delete is retried with
		// the absolute path if the two differ, e.g. when the storage path passes through a
		// symbolic link.
		if (result == 0) {
			Toast.makeText(this, "Photo deleted!", Toast.LENGTH_SHORT).show();
			String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath))
				getContentResolver().delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackCommand() {
		deletePhotoAndFinish();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleanup runs only when the activity is finishing and skipCleanup is unset: a camera
		// photo is deleted and the held bitmap recycled. skipCleanup is reset afterwards either
		// way, so it covers a single stop.
		if (isFinishing() && !skipCleanup) {
			if (!finishing)
				deletePhotoAndFinish();

			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
			Log.d("ON STOP", "Cleaning...");
		}
		skipCleanup = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		AdManager.appInForeground = true;

		if (AdManager.getInstance() != null)
			AdManager.getInstance().setListener(this);

		sourceIntent = getIntent();
		photoPath = sourceIntent.getStringExtra("photoPath");
		try {
			// getExtras or Uri.parse throws when the extra is absent; the exception is ignored and
			// photoUri keeps its earlier value.
			photoUri = Uri.parse(sourceIntent.getExtras().getString("photoUri"));
		} catch (Exception ex) {
		}

		// With neither a path nor a URI, the activity finishes; otherwise the drawing cache is
		// dropped so the next getBitmap captures the redrawn skin.
		if (photoPath == null && photoUri == null) {
			finish();
		} else {
			contentLayout.setDrawingCacheEnabled(false);
			showSkin(currentSkin);
			skinChanged = false;
		}
		// If initViews found no ad container, a second layout id is tried and a fresh banner is
		// added there.
		if (adContainer == null) {
			adContainer = (RelativeLayout) findViewById(R.id.adsdkContent);
			adContainer.removeAllViews();
			if (AdManager.getInstance() != null)
				adContainer.addView(AdManager.getInstance().createBanner(this));
		}

	}

	@Override
	public void onBackPressed() {
		backPressed = false;
		skipCleanup = false;
		// An interstitial with the Forward placement is tried first; if none is shown, the
		// delete-and-finish path runs at once, otherwise onInterstitialClosed runs it once the ad
		// is dismissed.
		if (!finishing) {
			if (AdManager.getInstance() == null || !AdManager.getInstance().countAndShowInterstitial(getString(R.string.Forward)))
				onBackCommand();
		} else {
			if (AdManager.getInstance() == null || !AdManager.getInstance().countAndShowInterstitial(getString(R.string.Back)))
				finish();
		}
	}

	@Override
	public void onBannerClicked() {
		// Destroys the clicked banner and replaces it with a fresh one; the cast expects the
		// container's first child to be the banner view that loadBanner added.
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
		if (adContainer != null) adContainer.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onBannerFailed() {
		if (adContainer != null) adContainer.setVisibility(View.GONE);
		
	}

	@Override
	public void onInterstitialClosed(String placement) 
	{
		// Routes by placement: Back finishes directly, and Forward runs the same delete-and-finish
		// path as an unanswered back press.
		if (placement.equalsIgnoreCase(getString(R.string.Back)))
			finish();		
		else if (placement.equalsIgnoreCase(getString(R.string.Forward)))
			onBackCommand();
	}

	@Override
	public void onInterstitialOpened(String placement) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// appInForeground is a static flag on the ad manager, which this activity clears here and
		// sets again in onResume.
		AdManager.appInForeground = false;
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner's resources when one was added.
		if (adContainer.getChildCount() > 0)
			((AdView)adContainer.getChildAt(0)).destroy();	
	}
	
	public void loadSkins(String filter)
	{
		// Scans the public fields of SkinDrawables.SkinNames by reflection, keeping names that
		// start with the filter and resolving each to a drawable id (0 when none exists).
		// getFields returns fields in no particular order, so list positions need not match skin
		// numbers; showSkin builds names from the number instead.
		Field skinFields[] = SkinDrawables.SkinNames.class.getFields();
		skinIds = new ArrayList<Integer>();
		skinNames = new ArrayList<String>();
		for (Field field: skinFields)
		{
			if (field.getName().startsWith(filter))
			{
				int resID = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
				skinNames.add(field.getName());
				skinIds.add(Integer.valueOf(resID));
			}
		}
		
	}

	@Override
	public void onNativeAdLoaded(UnifiedNativeAd ad) {
		
	}

	@Override
	public void onNativeAdClicked() {
		
	}
}
