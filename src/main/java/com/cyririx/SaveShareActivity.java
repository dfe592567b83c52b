/*
 * Hosts the save-and-share buttons for an image supplied by getBitmap, wiring their click handlers
 * on the first window focus change. Each share button stores a code in the static shareTarget and
 * hands the image, a store link, a message and a title to the ShareHelper singleton. When
 * ShareHelper reports back through onShareResult, that code picks the not-installed toast. Saving
 * first passes through the storage-permission check, possibly via a rationale dialog or the app
 * settings screen, then runs SaveImageTask, which writes a PNG off the UI thread and reports back
 * with a toast. onResume and onPause keep AdManager.appInForeground in step with this screen, so
 * interstitials are only shown while it is visible.
 */
package com.cyririx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.cyririx.ads.AdManager;
import com.cyririx.media.ActivityImageStore;
import com.cyririx.media.GalleryNotifier;
import com.cyririx.media.ImageStore;
import com.cyririx.media.share.ShareHelper;

import java.io.IOException;
import java.io.OutputStream;

public class SaveShareActivity extends Activity implements ShareHelper.ShareListener {

    /**
     * Request code shared by the runtime permission request and the app settings launch, so
     * onActivityResult can tell the return from settings apart from other results.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 102;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView saveGalleryButton;
    private ImageView shareButton;
    ProgressBar progressBar;
    /**
     * Cleared on the first focus change so the views are looked up and their listeners attached
     * once, not again each time focus comes back.
     */
    boolean viewsPending = true;
    /**
     * True while a SaveImageTask runs, from onPreExecute until showResult or onCancelled.
     */
    boolean saving = false;
    /**
     * Code of the last pressed share button: 0 facebookImageView, 1 twitterImageView, 3
     * shareImageView, 4 instagramImageView. It is static, so it keeps its value across instances
     * and is still set when ShareHelper later calls onShareResult.
     */
    public static int shareTarget = -1;

    /**
     * No content view is set here, so the layout holding progressBar and the button views must be
     * in place before the first focus change, or findViewById returns null and the listener setup
     * fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Views are wired up only on the first focus change
        if (viewsPending) {
            // SaveImageTask shows and hides this bar, so a save can only start after this block
            // has run; the save button is wired in the same block.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            viewsPending = false;
            facebookButton = (ImageView) findViewById(R.id.facebookImageView);
            facebookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recorded before sharing so onShareResult can pick the matching toast if the
                    // share to com.facebook.katana fails.
                    shareTarget = 0;
                    // Every share button passes the same content: the bitmap from getBitmap, a
                    // Play Store details link built from this app's package name, and the message
                    // and title strings.
                    ShareHelper.getInstance().setShareContent(SaveShareActivity.this, getBitmap(),
                            "http://play.google.com/store/apps/details?id=" + getPackageName(),
                            getString(R.string.message),
                            getString(R.string.title));
                    // Limits the share to one package; the Twitter and Instagram buttons differ
                    // only in this package and in their shareTarget code.
                    ShareHelper.getInstance().share(new String[]{"com.facebook.katana"});
                }
            });
            twitterButton = (ImageView) findViewById(R.id.twitterImageView);
            twitterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareTarget = 1;
                    ShareHelper.getInstance().setShareContent(SaveShareActivity.this, getBitmap(),
                            "http://play.google.com/store/apps/details?id=" + getPackageName(),
                            getString(R.string.message),
                            getString(R.string.title));
                    ShareHelper.getInstance().share(new String[]{"com.twitter.android"});

                }
            });
            instagramButton = (ImageView) findViewById(R.id.instagramImageView);
            instagramButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 4 is what the case 4 branch of onShareResult matches to show the
                    // instagram_not_installed toast.
                    shareTarget = 4;
                    ShareHelper.getInstance().setShareContent(SaveShareActivity.this, getBitmap(),
                            "http://play.google.com/store/apps/details?id=" + getPackageName(),
                            getString(R.string.message),
                            getString(R.string.title));
                    ShareHelper.getInstance().share(new String[]{"com.instagram.android"});
                }
            });
            saveGalleryButton = (ImageView) findViewById(R.id.saveGalleryImageView);
            saveGalleryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The save button always goes through the permission check rather than calling
                    // prepareAndSave directly.
                    requestSaveWithPermission();
                }
            });
            shareButton = (ImageView) findViewById(R.id.shareImageView);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 3 has no case in onShareResult, so a failed generic share shows no
                    // toast.
                    shareTarget = 3;
                    ShareHelper.getInstance().setShareContent(SaveShareActivity.this, getBitmap(),
                            "http://play.google.com/store/apps/details?id=" + getPackageName(),
                            getString(R.string.message),
                            getString(R.string.title));
                    // An empty package array, unlike the single package named by each of the other
                    // buttons.
                    ShareHelper.getInstance().share(new String[0]);
                }
            });

        }
    }

    /**
     * Starts a save once permission is held; it is reached from requestSaveWithPermission,
     * onRequestPermissionsResult and onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void prepareAndSave() {
        getBitmap();
        runSaveTask();
    }

    /**
     * From Honeycomb on, the task runs on the thread pool executor instead of the serial default,
     * so it does not wait behind other AsyncTasks; older releases use plain execute.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runSaveTask() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            new SaveImageTask().execute((Void) null);
        }
    }

    /**
     * If write permission is missing, the save is deferred and the system prompt answers through
     * onRequestPermissionsResult with PERMISSION_REQUEST_STORAGE; if it is already granted, the
     * save starts at once.
     */
    public void requestSaveWithPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        } else {
            prepareAndSave();
        }
    }

    /**
     * Only the first grant result is read, since a single permission is requested; an empty result
     * array, as when the prompt is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareAndSave();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // When the system says a rationale should be shown, the dialog offers to ask
                // again; otherwise the second dialog sends the user to this app's settings screen
                // instead of prompting again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes repeats the same request, so its answer comes back into this
                            // method.
                            ActivityCompat.requestPermissions(SaveShareActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @SuppressLint("InlinedApi")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens this app's details page in system settings, found by a package
                            // URI built from the app's package name.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Started for a result with the same request code, so onActivityResult
                            // rechecks the permission when the user returns; the settings screen
                            // gives no grant result of its own.
                            startActivityForResult(intent, PERMISSION_REQUEST_STORAGE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is read again directly because the settings screen reports nothing about
        // it; if it is still missing, nothing happens.
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                prepareAndSave();
            }
        }
    }

    /**
     * Returns null here; subclasses can override it to supply the image that the share buttons and
     * SaveImageTask use.
     */
    protected Bitmap getBitmap(){
        return null;
    }


    /**
     * Inner class so it can reach getBitmap, progressBar and saving of the enclosing activity.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            ImageStore imageStore;

            // The store gives out the output stream for a file name and later that file's
            // location.
            imageStore = new ActivityImageStore(SaveShareActivity.this);

            try {
                // The file name is the current time in milliseconds with a .png suffix.
                String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                OutputStream os = imageStore.getOutputStream(fileName);

                try {
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                } finally {
                    // Closed in finally, so the stream is released even if compress or flush
                    // throws.
                    os.close();
                }
                // Created only after the stream is closed, with the location the store reports for
                // the same file name.
                new GalleryNotifier(SaveShareActivity.this, imageStore.getFileLocation(fileName));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar appears before any
            // work starts.
            saving = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected void showResult(Boolean result) {
            // A failed save shows no message; either way the bar is hidden and saving is cleared.
            if (result) {
                Toast.makeText(SaveShareActivity.this, getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            saving = false;
        }

        @Override
        protected void onCancelled() {
            // Cancellation resets the same UI state as showResult and also counts one trigger
            // toward the interstitial slot named by the Forward string.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            saving = false;
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().countAndShowInterstitial(getString(R.string.Forward));
            }
        }
    }

    @Override
    public void onShareResult(boolean shared, String text) {
        // Only failed shares are reported, and the toast chosen depends on the shareTarget left by
        // the button pressed last.
        if(!shared){
            switch (shareTarget){
                case 0:
                {
                    Toast.makeText(this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
                case 1:{
                    Toast.makeText(SaveShareActivity.this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();

                }break;
                case 4: {
                    Toast.makeText(SaveShareActivity.this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                }break;
            }
        }
    }

    /**
     * Back finishes the activity when no ad manager exists or it showed no interstitial for this
     * trigger. When an ad is shown, the screen stays open behind it.
     */
    @Override
    public void onBackPressed() {
        // The Forward string is passed as the slot index that countAndShowInterstitial parses.
        if (AdManager.getInstance() == null || !AdManager.getInstance().countAndShowInterstitial(getString(R.string.Forward)))
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables interstitials while this screen is in front; onPause clears the flag, so
        // countAndShowInterstitial and showStartInterstitial return false while it is paused.
        AdManager.appInForeground = true;
        ShareHelper.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.appInForeground = false;
    }
}
