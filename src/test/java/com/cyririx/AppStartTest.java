/*
 * Robolectric tests that start the app through its launcher intent and use the start screen as a
 * user would: the camera button behind the start ad, the gallery path through permission, picker
 * and media store, the privacy policy, and back behind the exit video. opened() pops the next
 * started screen, so each call checks one new start. TestSupport.idle lets the ads load and close
 * between steps.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a device would: the start screen, its buttons and its back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StartActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshState();
        // The launcher intent must resolve to StartActivity, so the test fails if the manifest's
        // launcher entry changes.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // Runs the full lifecycle up to window focus, as on a device.
        activity = Robolectric.buildActivity(StartActivity.class, launch)
                .create().start().resume().visible().windowFocusChanged(true).get();
    }

    private String opened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when no screen has started since the last call.
        return next == null ? null : next.getComponent().getClassName();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsOnTheStartScreen() throws Exception {
        // The application class must be UIApplication, and the test expects it to have set the
        // screen size and density and to have initialised the ImageLoader.
        assertTrue(TestSupport.app() instanceof UIApplication);
        assertTrue(UIApplication.screenWidth > 0 && UIApplication.screenHeight > 0 && UIApplication.density > 0);
        assertTrue(ImageLoader.getInstance().isInited());
        TestSupport.assertOnScreen(activity, R.id.cameraButton, R.id.galleryButton, R.id.privacyPolicyButton);

        // Draws the screen into a bitmap and writes it to target/start-screen.png; a non-empty
        // file shows that the layout drew.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void cameraOpensWhenTheStartAdClosesThenAtOnce() {
        // the start ad loaded while the screen started
        click(R.id.cameraButton);
        // The start ad shows first, so nothing opens until the idle closes it and
        // onInterstitialClosed opens the camera. The start ad shows only once, so the second click
        // opens the camera at once.
        assertNull(opened());
        TestSupport.idle();
        assertEquals(CameraActivity.class.getName(), opened());
        // it shows once
        click(R.id.cameraButton);
        assertEquals(CameraActivity.class.getName(), opened());
    }

    @Test
    public void galleryAsksForStorageThenOpensThePhotoScreenOnThePickedFile() {
        click(R.id.galleryButton);
        // Without the permission, the click only asks for it with code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting it and delivering the result runs pickPhoto, which must request ACTION_PICK on
        // the external images URI.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = TestSupport.requestFor(activity, Intent.ACTION_PICK);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(activity).clearNextStartedActivities();

        // A provider registered under the media store authority answers the DATA query with the
        // path set in picked.
        PhotoShowActivityTest.MediaStoreRows gallery = new PhotoShowActivityTest.MediaStoreRows();
        gallery.picked = "/sdcard/DCIM/face.jpg";
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        // A cancelled pick opens nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(opened());
        // The picked content URI is row 7 of the external images URI, and the registered provider
        // turns it into the file path.
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/face.jpg", photo.getStringExtra("photoUri"));
        // No "activity" extra is sent, which tells the photo screen that the photo came from the
        // gallery and not the camera.
        assertFalse(photo.hasExtra("activity"));
    }

    @Test
    public void privacyPolicyOpensItsScreen() {
        click(R.id.privacyPolicyButton);
        assertEquals(PrivacyPolicyActivity.class.getName(), opened());
    }

    @Test
    public void backShowsTheExitVideoAndClosesWhenItEnds() {
        // The first idle lets the exit video load, so back shows it and does not finish; the
        // second idle ends the video and the screen finishes.
        TestSupport.idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }
}
