/*
 * Tests saving and sharing on the two screens that extend SaveShareActivity: the photo screen,
 * built from a camera photo, and the share screen, which reads its bitmap from AppState. Saving
 * writes a PNG into a folder named after the app under the public Pictures directory and has the
 * media scanner index it. It sits behind the storage permission, with request code 102 and two
 * denial explanations. Sharing builds a send intent with text, a subject and a content Uri for a
 * copy of the image in the cache directory, aimed either at one installed package or wrapped in a
 * chooser.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.cyririx.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    private static PhotoShowActivity photoScreen() throws Exception {
        File photo = TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg");
        return PhotoShowActivityTest.show(PhotoShowActivityTest.cameraPhoto(photo));
    }

    private static ShareActivity finishScreen() {
        // Set before the screen is built, since the screen shows and saves this bitmap; 60 by 40
        // keeps the file small.
        AppState.getInstance().shareBitmap = TestSupport.halves(60, 40);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().windowFocusChanged(true).get();
        TestSupport.idle();
        return activity;
    }

    private static File[] saved(SaveShareActivity activity) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        // listFiles gives null while the folder does not exist yet, which counts as nothing saved.
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void click(SaveShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void savesTheCombinedImageAsAPngThatTheGalleryIndexes() throws Exception {
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoShowActivity activity = photoScreen();
        click(activity, R.id.saveGalleryImageView);

        File[] files = saved(activity);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        // The file matches the screen's own getBitmap pixel for pixel, which PNG allows because it
        // is lossless.
        assertTrue(png.sameAs(activity.getBitmap()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals(activity.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void savingAsksForStorageAndSavesOnTheGrant() throws Exception {
        ShareActivity activity = finishScreen();
        click(activity, R.id.saveGalleryImageView);
        // Without the permission nothing is written, and the request goes out with code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, saved(activity).length);

        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant goes straight to the callback, as the system would deliver it after the
        // dialog, and the save then happens without another click.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        assertEquals(1, saved(activity).length);
        assertTrue(BitmapFactory.decodeFile(saved(activity)[0].getPath()).sameAs(AppState.getInstance().shareBitmap));
    }

    @Test
    public void aRefusedSaveExplainsAndSavesOnReturnFromSettings() {
        ShareActivity activity = finishScreen();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(activity.getString(R.string.permission_storage_save), TestSupport.deny(activity, 102, storage, true));
        assertEquals(activity.getString(R.string.permission_storage_save_settings), TestSupport.deny(activity, 102, storage, false));
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = TestSupport.settingsRequest(activity).intent;

        TestSupport.grant(storage);
        // Result code 0 is delivered, yet the save happens: the screen checks the permission
        // itself when it returns from settings.
        shadowOf(activity).receiveResult(settings, 0, null);
        TestSupport.idle();
        assertEquals(1, saved(activity).length);
    }

    @Test
    public void sharesTheImageAndTextToAnInstalledApp() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        // Once this package is installed, its button targets it instead of showing the
        // not-installed message.
        shadowOf(TestSupport.app().getPackageManager()).installPackage(twitter);
        ShareActivity activity = finishScreen();
        click(activity, R.id.twitterImageView);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.message)));
        // The text carries the message and a store link built from this app's package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));
        assertEquals(activity.getString(R.string.title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri for the file that sharing writes under
        // shared/share.png in the cache directory.
        assertEquals("content", image.getScheme());
        assertTrue(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "shared/share.png").getPath())
                .sameAs(AppState.getInstance().shareBitmap));
    }

    @Test
    public void aMissingAppGivesItsMessage() {
        ShareActivity activity = finishScreen();
        int[][] buttons = {
                {R.id.facebookImageView, R.string.fb_not_installed},
                {R.id.twitterImageView, R.string.twitter_not_installed},
                {R.id.instagramImageView, R.string.instagram_not_installed},
        };
        // Nothing is installed, so each button only shows its own not-installed toast and starts
        // no activity.
        for (int[] button : buttons) {
            click(activity, button[0]);
            assertEquals(activity.getString(button[1]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theShareButtonOpensTheChooser() {
        ShareActivity activity = finishScreen();
        click(activity, R.id.shareImageView);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The inner send intent names no package, so the chooser can offer every app that accepts
        // it.
        assertNull(sent.getPackage());
    }
}
