/*
 * SurfaceView that shows the live preview of the camera in its public camera field and saves the
 * pictures taken with it. CameraActivity owns that camera, and its static cameraId says which
 * camera is in use. The preview is oriented and started when the surface is created and stopped
 * when the surface is destroyed. takePicture asks for a JPEG, and onPictureTaken passes the bytes
 * to a background task that turns them upright, writes the file and opens the photo screen.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoShowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the live preview of the camera held in {@link #camera}, which CameraActivity opens,
 * releases and swaps, and takes the picture that the photo screen opens.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Set and cleared by CameraActivity; showPreview, surfaceDestroyed and the failure path skip
     * their camera calls when it is null.
     */
    public Camera camera;
    private final CameraActivity cameraActivity;

    public CameraPreview(Context context, CameraActivity cameraActivity) {
        super(context);
        this.cameraActivity = cameraActivity;
        getHolder().addCallback(this);
    }

    /**
     * Shows the held camera's preview, upright for the portrait screen, and starts it.
     */
    public void setupPreview() {
        // Reads the facing of CameraActivity.cameraId, so that field must already name the held
        // camera.
        showPreview(isFront(CameraActivity.cameraId));
    }

    /**
     * The turn is read from cameraId's info, so the caller must have set cameraId and camera to
     * the new camera first.
     */
    public void setBackCamera() {
        showPreview(false);
    }

    public void setFrontCamera() {
        showPreview(true);
    }

    /**
     * Example: a front camera mounted at 270 degrees gives (360 - 270) % 360 = 90, and a back
     * camera at 90 gives 90; the % 360 keeps a front camera at 0 from becoming 360.
     */
    private void showPreview(boolean front) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraActivity.cameraId, info);
        // The front camera's preview is mirrored, so its turn is mirrored too.
        camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraPreview", "No preview surface: " + e);
            return;
        }
        camera.startPreview();
    }

    private static boolean isFront(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // setPreviewDisplay needs a holder that already has a surface, so the preview starts here
        // and not in the constructor.
        setupPreview();
    }

    /**
     * Size changes do not restart the preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Takes a JPEG picture; {@link #onPictureTaken} gets it.
     */
    public void takePicture() {
        // The camera stops its preview for the shot; only the failure path below restarts it,
        // because success leaves this screen.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding and writing run off the main thread in SavePictureTask.
        new SavePictureTask(data).execute();
    }

    /**
     * Turns the picture upright, writes it as a JPEG file and opens the photo screen on it, while
     * CameraActivity.progressDialog shows.
     */
    private class SavePictureTask extends AsyncTask<Void, Void, File> {
        private final byte[] data;
        /**
         * Read in the constructor on the calling thread, so the task uses the camera that was in
         * use when the picture arrived.
         */
        private final Camera.CameraInfo info = new Camera.CameraInfo();

        SavePictureTask(byte[] data) {
            this.data = data;
            Camera.getCameraInfo(CameraActivity.cameraId, info);
        }

        @Override
        protected void onPreExecute() {
            // progressDialog is a static on CameraActivity and must exist before a picture is
            // taken.
            CameraActivity.progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            // decodeByteArray gives null for bytes it cannot decode, and that ends in the failure
            // toast.
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (picture == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            // For example, with orientation 90 a 4000x3000 sensor picture becomes 3000x4000,
            // upright for the portrait screen.
            matrix.postRotate(info.orientation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // mirrored back, as the preview showed it
                matrix.postScale(-1, 1);
            }
            Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            // The millisecond time in the name gives each picture its own file.
            File file = new File(Environment.getExternalStorageDirectory(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Log.e("CameraPreview", "Picture not written: " + e);
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // On failure takingPicture is cleared and the preview restarted, so the user can try
            // again.
            if (file == null) {
                Toast.makeText(cameraActivity, "Failed to take picture, please try again", Toast.LENGTH_LONG).show();
                CameraActivity.takingPicture = false;
                if (camera != null) {
                    camera.startPreview();
                }
            } else {
                // The "activity" extra set to "camera", with "photoPath", marks a camera picture;
                // the gallery path sends "photoUri" instead.
                Intent intent = new Intent(cameraActivity, PhotoShowActivity.class);
                intent.putExtra("activity", "camera");
                intent.putExtra("photoPath", file.getAbsolutePath());
                cameraActivity.startActivity(intent);
            }
            // Dismissed on both the failure and success paths.
            CameraActivity.progressDialog.dismiss();
        }
    }
}
