/*
 * Drives CameraActivity under Robolectric with a shadow camera whose takePicture hands a byte
 * array chosen by the test straight to the JPEG callback, so a capture runs to the end inside a
 * click. Each test first registers cameras and grants permissions, then builds the activity,
 * clicks views by id and idles the main looper so posted work finishes before it asserts. The
 * tests read the activity's static fields (cameraPreview, skinIndex, cameraId, takingPicture,
 * progressDialog) as shared state. They also follow the permission path from the request codes
 * through the two denial explanations to the settings screen and back.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.cyririx.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowPictureCamera.class)
public class CameraActivityTest {

    /** A camera that hands over the picture that the test gives it. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Static so a test can set it before the activity exists; it keeps its value from one test
         * to the next, which is why setUp resets it. The empty default gives a capture bytes that
         * cannot be decoded.
         */
        static byte[] picture = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, synchronously and with a null camera; the shutter
            // and raw callbacks are never invoked.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshState();
        ShadowPictureCamera.picture = new byte[0];
        // Every test has a back camera at id 0 reported at 90 degrees; tests that need a front
        // camera add id 1 themselves, and closesWithoutACamera clears them.
        TestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    private CameraActivity start() {
        // setup() takes the activity through create, start and resume, and idle then runs whatever
        // the activity posted to the main looper.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static Bitmap skin(String name) {
        // Finds a drawable by its resource name at run time, so a test can compare the shown skin
        // with, for example, skin1 or skin3_locked pixel for pixel through sameAs.
        return BitmapFactory.decodeResource(TestSupport.app().getResources(),
                TestSupport.app().getResources().getIdentifier(name, "drawable", TestSupport.app().getPackageName()));
    }

    private static void click(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void opensWithPreviewAndSkin() {
        TestSupport.grant(Manifest.permission.CAMERA);
        CameraActivity activity = start();

        ShadowCamera camera = shadowOf(CameraActivity.cameraPreview.camera);
        assertTrue(camera.isPreviewing());
        assertSame(CameraActivity.cameraPreview.getHolder(), camera.getPreviewDisplay());
        // The back camera's reported 90 degrees is applied unchanged as the display orientation.
        assertEquals(90, camera.getDisplayOrientation());
        assertTrue(activity.skinBitmap.sameAs(skin("skin1")));
        assertSame(CameraActivity.skinContainer, CameraActivity.skinView.getParent());
        // Only one camera is registered here, so the swap button stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.swapCameraImageView).getVisibility());
    }

    @Test
    public void asksForTheCameraOnceAndExplainsADenial() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // The camera permission was not granted, so the activity asks for it with request code 103
        // instead of closing.
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The last argument of deny picks the explanation: true expects the permission_camera
        // text, and false expects the settings text that the negative button below dismisses.
        assertEquals(activity.getString(R.string.permission_camera),
                TestSupport.deny(activity, 103, Manifest.permission.CAMERA, true));
        // the system's prompt pauses the screen and resumes it when it closes: no second request
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        controller.pause().resume();
        // Resuming after the prompt must not ask again, or the prompt and the resume would keep
        // triggering each other.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.permission_camera_settings),
                TestSupport.deny(activity, 103, Manifest.permission.CAMERA, false));
        // Declining the settings explanation closes the activity.
        TestSupport.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theResumeAfterAGrantOpensTheCamera() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Without the permission no camera is opened, so the preview holds null until a later
        // resume finds the permission granted.
        assertEquals(null, CameraActivity.cameraPreview.camera);
        TestSupport.grant(Manifest.permission.CAMERA);
        controller.pause().resume();
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
    }

    @Test
    public void closesWithoutACamera() {
        ShadowCamera.clearCameraInfo();
        TestSupport.grant(Manifest.permission.CAMERA);
        // Only create() runs: with no camera registered the activity is already finishing at that
        // point.
        assertTrue(Robolectric.buildActivity(CameraActivity.class).create().get().isFinishing());
    }

    @Test
    public void nextAndPreviousWrapAndALockedSkinShowsItsPicture() {
        TestSupport.grant(Manifest.permission.CAMERA);
        CameraActivity activity = start();
        assertEquals(3, CameraActivity.skinCount);

        // Skins are counted from 1: two Next clicks go 1, 2, 3, a third wraps to 1, and Previous
        // from 1 wraps back to 3.
        click(activity, R.id.NextImageView);
        click(activity, R.id.NextImageView);
        assertEquals(3, CameraActivity.skinIndex);
        // Skin 3 is locked, so its locked picture is shown in place of the skin.
        assertTrue(activity.skinBitmap.sameAs(skin("skin3_locked")));
        click(activity, R.id.NextImageView);
        assertEquals(1, CameraActivity.skinIndex);
        click(activity, R.id.PrevImageView);
        assertEquals(3, CameraActivity.skinIndex);
        // Changing the skin keeps the same skin view inside the container.
        assertSame(CameraActivity.skinContainer, CameraActivity.skinView.getParent());
    }

    @Test
    public void swapsBetweenBackAndFrontCamera() {
        TestSupport.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        TestSupport.grant(Manifest.permission.CAMERA);
        CameraActivity activity = start();
        TestSupport.assertOnScreen(activity, R.id.swapCameraImageView);

        click(activity, R.id.swapCameraImageView);
        // Each swap switches between ids 0 and 1 and reopens the camera with that id.
        assertEquals(1, CameraActivity.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera front = shadowOf(CameraActivity.cameraPreview.camera);
        assertTrue(front.isPreviewing());
        // The front camera is reported at 270 yet is expected at 90, which is (360 - 270) % 360,
        // whereas the back camera's angle is used as it is.
        assertEquals(90, front.getDisplayOrientation());

        click(activity, R.id.swapCameraImageView);
        assertEquals(0, CameraActivity.cameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aPictureThatCannotBeDecodedLetsTheUserCaptureAgain() {
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = start();
        // The picture is still the empty array from setUp, so decoding fails.
        click(activity, R.id.captureButton);

        assertEquals("Failed to take picture, please try again", ShadowToast.getTextOfLatestToast());
        // Both the capture flag and the progress dialog are reset after the failure, so the
        // capture button works again, and the photo screen is not opened.
        assertFalse(CameraActivity.takingPicture);
        assertFalse(CameraActivity.progressDialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captureOpensThePhotoScreenOnAnUprightFileWithTheChosenSkin() {
        // A 200 by 100 JPEG; with the back camera at 90 degrees the saved file must come out 100
        // wide and 200 tall.
        ShadowPictureCamera.picture = TestSupport.jpeg(TestSupport.halves(200, 100));
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = start();
        // One Next click chooses skin 2, which the capture passes on through AppState.
        click(activity, R.id.NextImageView);
        click(activity, R.id.captureButton);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("camera", intent.getStringExtra("activity"));
        assertEquals(2, AppState.getInstance().currentSkin);
        File file = new File(intent.getStringExtra("photoPath"));
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        assertEquals(100, photo.getWidth());
        assertEquals(200, photo.getHeight());
        // turned a quarter clockwise: the left half is now on top
        assertTrue(TestSupport.reddish(photo.getPixel(50, 20)));
        assertTrue(TestSupport.bluish(photo.getPixel(50, 180)));
        assertFalse(CameraActivity.progressDialog.isShowing());
    }

    @Test
    public void captureWithoutStorageAsksAndExplainsADenial() {
        ShadowPictureCamera.picture = TestSupport.jpeg(TestSupport.halves(20, 10));
        TestSupport.grant(Manifest.permission.CAMERA);
        CameraActivity activity = start();
        click(activity, R.id.captureButton);
        // Storage was not granted, so the capture asks for it with request code 102 before it
        // saves anything.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        assertEquals(activity.getString(R.string.permission_storage_save), TestSupport.deny(activity, 102, storage, true));
        assertEquals(activity.getString(R.string.permission_storage_save_settings), TestSupport.deny(activity, 102, storage, false));
        // The positive button of the settings explanation starts the settings screen for a result,
        // with the same code 102.
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = TestSupport.settingsRequest(activity);
        assertEquals(102, settings.requestCode);

        // back from settings with the permission given: the picture is taken
        TestSupport.grant(storage);
        // Result code 0 is delivered and the picture is still taken, so on its return the activity
        // checks the permission itself and ignores the result code.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        TestSupport.idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
