package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a device would, and keeps a picture of its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    @Test
    public void startsOnTheCameraScreen() throws Exception {
        TestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        TestSupport.grant(Manifest.permission.CAMERA);
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, launch)
                .create().start().resume().visible().windowFocusChanged(true).get();
        TestSupport.idle();

        assertTrue(TestSupport.app() instanceof UIApplication);
        assertTrue(UIApplication.screenWidth > 0 && UIApplication.screenHeight > 0 && UIApplication.density > 0);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/camera-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
