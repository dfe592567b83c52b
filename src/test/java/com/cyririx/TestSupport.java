/*
 * Helpers shared by the Robolectric tests. freshState resets the statics that the app and the ad
 * classes keep between tests; the other helpers grant permissions, add cameras, answer permission
 * requests, press dialog buttons, find started requests, check layout, run the main looper, and
 * make or test pictures. Tests call freshState before building any activity, so that no ads, state
 * or camera flags carry over from an earlier test. Work posted to the main looper only runs when
 * idle or idleFor is called, so tests call idle before checking the effect of a step.
 */
package com.cyririx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cyririx.ads.AdManager;
import com.cyririx.state.AppState;
import com.cyririx.media.share.ShareHelper;
import com.unity3d.ads.UnityAds;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

/** What the tests share: a fresh app state, cameras, pictures and the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** The app keeps its state in statics, which outlive one test: each test starts afresh. */
    static void freshState() {
        // Clearing the singletons makes the next getInstance build new ones for this test's app.
        AdManager.instance = null;
        AdManager.appInForeground = true;
        ReflectionHelpers.setStaticField(AppState.class, "instance", null);
        ReflectionHelpers.setStaticField(ShareHelper.class, "instance", null);
        // UnityAds keeps these flags in private statics. Without this reset, a ready flag set by
        // an earlier test's initialize would carry over.
        ReflectionHelpers.setStaticField(UnityAds.class, "initialized", false);
        ReflectionHelpers.setStaticField(UnityAds.class, "ready", false);
        CameraActivity.skinIndex = 1;
        CameraActivity.cameraId = 0;
        CameraActivity.paused = false;
        CameraActivity.takingPicture = false;
        // Drops the cameras that earlier tests added with addCamera.
        ShadowCamera.clearCameraInfo();
        // FileProvider keeps the folders of the first app it served; each test's app has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // background work runs in the call; its results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Registers the info with Robolectric, so the app sees a camera with this id, facing and
     * orientation until freshState clears it.
     */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Answers the screen's permission request with a denial, with or without the system's leave to
     * explain, and gives the message of the dialog that the screen shows then.
     */
    static String deny(Activity activity, int requestCode, String permission, boolean explain) {
        // This is set before the result is delivered, so that the activity's rationale check
        // inside onRequestPermissionsResult sees this answer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, explain);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Lets the work posted by the button's click run before the test checks its effect.
        idle();
    }

    /** The request for the app's settings screen, passing over the permission requests before it. */
    static ShadowActivity.IntentForResult settingsRequest(Activity activity) {
        return requestFor(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    /** The screen started for a result with this action, passing over the requests before it. */
    static ShadowActivity.IntentForResult requestFor(Activity activity, String action) {
        ShadowActivity.IntentForResult request;
        // Each call removes the next recorded request, so the requests passed over are gone for
        // later calls. The loop stops at the first request whose action matches.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!action.equals(request.intent.getAction()));
        return request;
    }

    /** Lets a frame lay the screen out, then checks that each control lies wholly within it. */
    static void assertOnScreen(Activity activity, int... ids) {
        // Advancing the clock 100 ms lets a layout pass run, so widths, heights and positions are
        // set before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = activity.getWindow().getDecorView();
        for (int id : ids) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // The resource entry name is the failure message. A 48-px view at x 1050 on a
            // 1080-px-wide screen fails, since 1050 + 48 = 1098 > 1080.
            assertTrue(activity.getResources().getResourceEntryName(id), view.isShown()
                    && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.getWidth()
                    && at[1] + view.getHeight() <= screen.getHeight());
        }
    }

    static void idle() {
        // Runs everything due on the main looper without moving the clock; this is how the ad
        // classes' posted callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture whose left half is red and right half blue, so that turns can be told. */
    static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // halves(60, 40) paints x 0 to 30 red and x 30 to 60 blue; the split falls at width / 2 as
        // a float.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 is lossy, so colours drift a little. That is why reddish and bluish test
        // ranges, not exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static File jpegFile(Bitmap bitmap, String name) throws IOException {
        // The file goes in the cache folder of the current test's app.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        return file;
    }

    static boolean reddish(int pixel) {
        // Pure red (255, 0, 0) passes. A blended edge pixel such as (180, 0, 80) fails both this
        // test and bluish.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    static boolean bluish(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }
}
