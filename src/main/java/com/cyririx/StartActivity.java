/*
 * Launcher screen that builds the AdManager for the start screen, makes itself the ad listener,
 * and opens the camera screen, a gallery photo or the privacy policy. Camera and back go through
 * an ad first: when showStartInterstitial or showVideoAd returns true, the action waits for
 * onInterstitialClosed, which opens the camera or finishes, chosen by placement name. The gallery
 * path asks for storage permission, picks an image, reads its file path from the media store and
 * hands that path to the photo screen.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyririx.ads.AdManager;

/**
 * The launcher screen. It sets up the AdManager with the start interstitial and the Unity exit
 * video, and opens the camera screen, a gallery photo or the privacy policy.
 */
public class StartActivity extends Activity implements OnClickListener, AdManager.AdEvents {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The new object is not held here; every use reads it back through AdManager.getInstance()
        // and checks that for null.
        new AdManager(getApplicationContext(), true);
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().setListener(this);
            AdManager.getInstance().initUnityAds(this);
        }

        findViewById(R.id.cameraButton).setOnClickListener(this);
        findViewById(R.id.galleryButton).setOnClickListener(this);
        findViewById(R.id.privacyPolicyButton).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.cameraButton) {
            // When the start ad shows, onInterstitialClosed opens the camera screen.
            if (AdManager.getInstance() == null || !AdManager.getInstance().showStartInterstitial()) {
                startActivity(new Intent(this, CameraActivity.class));
            }
        } else if (view.getId() == R.id.galleryButton) {
            // Without storage permission only the request goes out, and onRequestPermissionsResult
            // calls pickPhoto once it is granted; a denial leaves the screen as it is.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);//requestCode 102 for write storage permission
            } else {
                pickPhoto();
            }
        } else if (view.getId() == R.id.privacyPolicyButton) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }

    private void pickPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);//requestCode 101 for the picked photo
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPhoto();
        }
    }

    /**
     * The photo screen takes the picked image's file path, read from the media store, as its
     * "photoUri" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back as RESULT_CANCELED and opens nothing.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = null;
            // The DATA column holds the file path of the picked row; only the first row is read.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            // With no cursor or no row, path stays null and no screen opens.
            if (path != null) {
                startActivity(new Intent(this, PhotoShowActivity.class).putExtra("photoUri", path));
            }
        }
    }

    /**
     * When the exit video shows, onInterstitialClosed finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.getInstance() == null || !AdManager.getInstance().showVideoAd()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // appInForeground is a static flag shared across screens; this screen sets it on resume
        // and clears it on pause.
        AdManager.appInForeground = true;
        if (AdManager.getInstance() != null) {
            // Other screens can make themselves the listener while this one is hidden, so resuming
            // takes it back; otherwise ad closes would not reach this screen.
            AdManager.getInstance().setListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.appInForeground = false;
    }

    @Override
    public void onInterstitialClosed(String placement) {
        // Placements are matched to the string resources, ignoring case; any other placement, such
        // as a slot number, is ignored here.
        if (placement.equalsIgnoreCase(getString(R.string.StartAd))) {
            startActivity(new Intent(this, CameraActivity.class));
        } else if (placement.equalsIgnoreCase(getString(R.string.ExitAd))) {
            finish();
        }
    }

    /**
     * The ad events that this screen does not act on are left empty.
     */
    @Override
    public void onInterstitialOpened(String placement) {
    }

    @Override
    public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
    }

    @Override
    public void onNativeAdClicked() {
    }

    @Override
    public void onBannerLoaded() {
    }

    @Override
    public void onBannerFailed() {
    }

    @Override
    public void onBannerClicked() {
    }
}
