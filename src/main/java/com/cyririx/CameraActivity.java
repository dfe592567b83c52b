/*
 * Runs a portrait camera screen that shows a live preview with a selectable overlay image ("skin")
 * drawn on top, plus buttons to capture, switch cameras, step through skins, and a banner ad area.
 * onCreate calls setupViews, which loads the skin list, decodes the current skin, creates the
 * CameraPreview and inflates the overlay controls; it then stacks the preview and skin in
 * skinContainer under rootLayout and adds the controls above them. The camera is opened in
 * onResume and released in onPause, and capture waits for storage permission, resuming through
 * onRequestPermissionsResult or onActivityResult. Most state is static, so it outlives one
 * instance and is reset only when a finishing onPause runs. Each skin drawable is found by the
 * name "skin" plus its index, with a "_locked" name tried when that is missing.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyririx.ads.AdManager;
import com.cyririx.state.AppState;
import com.cyririx.customComponents.CameraPreview;
import com.cyririx.customComponents.SkinView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The deprecated android.hardware.Camera API and Display.getWidth/getHeight are used throughout,
 * so deprecation warnings are suppressed for the class.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements OnClickListener, CameraEvents.Listener, AdManager.AdEvents {
    /**
     * Pixel size of the default display, read once in onCreate.
     */
    static int screenWidth, screenHeight;
    /**
     * Set in loadBanner from the ad container's height.
     */
    public static int adHeight;
    /**
     * takingPicture blocks the capture button once a capture has started. paused is set by a
     * non-finishing onPause, and restartCamera acts only while it is true.
     */
    public static boolean cameraFlipped, takingPicture, paused;
    /**
     * The camera field of this preview holds the open Camera or null. releaseCamera nulls it, and
     * onResume and capturePhoto reopen the camera when they find it null.
     */
    public static CameraPreview cameraPreview;
    /**
     * Always this instance; passed to CameraPreview and to createBanner in onBannerClicked.
     */
    public CameraActivity activity;
    public static Display display;
    public static RelativeLayout rootLayout, skinContainer;
    static SkinView skinView;
    /**
     * One-based skin number kept in the range 1..skinCount by showNextSkin and showPrevSkin, and
     * reset to 1 when the activity finishes.
     */
    static int skinIndex = 1;
    /**
     * Number of SkinDrawables.SkinNames fields whose names start with "skin", set in setupViews.
     */
    public static int skinCount;
    /**
     * Display density, scaled up in onCreate on large screens.
     */
    static float density;
    Bitmap skinBitmap;
    public static ProgressDialog progressDialog;
    public static String pendingMessage;
    LayoutInflater inflater = null;
    LinearLayout overlayLayout;
    RelativeLayout adContainer;
    /**
     * Index passed to Camera.open. It starts at 0, which equals CAMERA_FACING_BACK, and flipCamera
     * and restartCamera treat that value as the back camera and any other as front.
     */
    public static int cameraId = 0;

    ImageView captureButton;
    private ImageView swapCameraButton,prevButton,nextButton;
    public static float scaleX = 1, scaleY = 1;
    /**
     * Parallel lists filled together by loadSkins, so the same index refers to the same skin in
     * both.
     */
    public ArrayList<Integer> skinIds;
    public ArrayList<String> skinNames;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An AdManager is built only when none exists. getInstance is read again below rather than
        // using the new object, so the listener is set only if an instance is registered.
        if (AdManager.getInstance() == null) {
            new AdManager(getApplicationContext(), false);
        }

        if (AdManager.getInstance() != null) {
            AdManager.getInstance().setListener(this);
        }
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The flag is static and may still be set from an earlier instance, so it is cleared
        // before the user can press capture.
        CameraActivity.takingPicture = false;
        density = getResources().getDisplayMetrics().density;

        // System-wide display metrics, used only for the screen-diagonal estimate below.
        final android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Must run before the view tree is built, because it creates cameraPreview, overlayLayout
        // and skinBitmap, which are used further down.
        setupViews();
        // The camera permission is asked for once, here; onRequestPermissionsResult takes the answer.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 103);//requestCode 103 for camera permission
        }
        double diagonalPixels = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        int densityDpi = dm.densityDpi;

        // screen diagonal in inches; larger screens get a bigger density factor
        double diagonalInches = diagonalPixels / densityDpi;
        // Thresholds are exclusive. For example, a 1600x2560 screen at 320 dpi gives sqrt(2560000
        // + 6553600) ≈ 3018.9 px, or about 9.43 inches, so density is doubled. A 1080x1920 screen
        // at 480 dpi gives about 4.59 inches and keeps its density.
        if (diagonalInches > 9) {
            density = density * 2;
        } else if (diagonalInches > 6) {
            density = (float) (density * 1.5);
        }

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clicks are dispatched by view id in onClick.
        rootLayout.setOnClickListener(this);

        // Built from the bitmap decoded in setupViews for the current skinIndex.
        skinView = new SkinView(this, skinBitmap);

        skinContainer = new RelativeLayout(this);
        skinContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Children are drawn in the order they are added, so the preview is at the bottom, then
        // the empty layout, then skinView on top.
        skinContainer.addView(cameraPreview);
        RelativeLayout ll = new RelativeLayout(this);

        ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        skinContainer.addView(ll);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skinView.setLayoutParams(rp);
        skinContainer.addView(skinView);


        rootLayout.addView(skinContainer);
        skinView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout);

        // The controls are added over the content view, so the buttons sit above the preview and
        // skin.
        addContentView(overlayLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Must follow setupViews, since it needs adContainer and swapCameraButton from the
        // inflated overlay.
        loadBanner();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Replaces skinView's params with plain wrap_content, which drops the CENTER_HORIZONTAL
        // rule that showNextSkin adds.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skinView.setLayoutParams(rp);
        super.onWindowFocusChanged(hasFocus);
    }

    public void loadSkins(String baseName) {
        // Reflection over the public fields of SkinDrawables.SkinNames. Each field whose name
        // starts with baseName is looked up as a drawable of the same name. getIdentifier returns
        // 0 when there is no such drawable, and that 0 is still added.
        Field[] skinResources = SkinDrawables.SkinNames.class.getFields();

        skinIds = new ArrayList<>();
        skinNames = new ArrayList<>();

        for (Field field : skinResources) {
            if (field.getName().startsWith(baseName)) {
                int resId = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
                skinNames.add(field.getName());
                skinIds.add(resId);
            }
        }
    }

    private void setupViews() {
        loadSkins("skin");
        // The skin count comes from the field list, while each skin image is later looked up by
        // name rather than through skinIds.
        skinCount = skinIds.size();
        // The name is "skin" plus the index, such as "skin1". When that drawable is missing, rid
        // is 0 and "skin1_locked" is tried.
        int rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
        if (rid == 0) {
            rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
        }
        skinBitmap = BitmapFactory.decodeResource(getResources(), rid);
        // Only the preview object is created here. No camera is opened until onResume or
        // capturePhoto.
        cameraPreview = new CameraPreview(this, activity);
        overlayLayout = new LinearLayout(this);
        inflater = LayoutInflater.from(getBaseContext());
        View childView;

        // Inflated without a parent, so the layout params are supplied at addView.
        childView = inflater.inflate(R.layout.overlay_skin, null);
        ViewGroup.LayoutParams layoutParamsControl =
                new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);

        overlayLayout.addView(childView, layoutParamsControl);
        nextButton = (ImageView) childView.findViewById(R.id.NextImageView);
        nextButton.setOnClickListener(this);
        prevButton = (ImageView) childView.findViewById(R.id.PrevImageView);
        prevButton.setOnClickListener(this);
        swapCameraButton = (ImageView) childView.findViewById(R.id.swapCameraImageView);
        swapCameraButton.setOnClickListener(this);
        // With one camera there is nothing to switch to. With none, finish() only schedules the
        // close, so setupViews and onCreate still run to the end.
        if (Camera.getNumberOfCameras() == 1) {
            //only one camera, nothing to swap to
            swapCameraButton.setVisibility(View.INVISIBLE);
        } else if (Camera.getNumberOfCameras() == 0) {
            //no cameras at all
            finish();
        }
        // Container for the banner, filled by loadBanner and onBannerClicked and shown or hidden
        // by the banner callbacks.
        adContainer = (RelativeLayout) childView.findViewById(R.id.adView);

        captureButton = (ImageView) childView.findViewById(R.id.captureButton);
        captureButton.setOnClickListener(this);


    }

    /**
     * Opens the camera first if it is not held, then asks the preview to take a picture. A thrown
     * exception shows a toast and finishes the activity. Afterwards it marks a capture as in
     * progress and records the skin used in AppState.
     */
    private void capturePhoto() {

        progressDialog = new ProgressDialog(this);

        if (cameraPreview.camera == null) {
            if (openCamera(cameraId)) {
                cameraPreview.setupPreview();
                // restartCamera does anything only while paused is true.
                takingPicture = false;
                restartCamera();
            }
        }
        try {

            cameraPreview.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to take picture, please try again", Toast.LENGTH_LONG).show();
            finish();

        }
        // Set after takePicture is called. onClick ignores the capture button while this is true.
        takingPicture = true;
        // Lets code that reads AppState know which skin was shown at capture time.
        AppState.getInstance().currentSkin = skinIndex;
    }

    /**
     * Capture is ignored while takingPicture is set. The other buttons are matched against the ids
     * of the views found in setupViews.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.captureButton) {
            if (takingPicture == false) {
                requestPermissionAndCapture();
            }
        } else if (v.getId()==swapCameraButton.getId()){
            flipCamera();
        }else if (v.getId()==nextButton.getId()){
            showNextSkin();
        }else if (v.getId() == prevButton.getId()){
            showPrevSkin();
        }
    }

    /**
     * Capture needs write-storage permission. When it is missing, request 102 is made and capture
     * resumes in onRequestPermissionsResult once it is granted.
     */
    public void requestPermissionAndCapture(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);//requestCode 102 for write storage permission

        } else {
            //permission available
            capturePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array comes from a cancelled request. Nothing is done then, and
        // takingPicture keeps its value. Otherwise it is cleared before a granted capture sets it.
        if (grantResults.length > 0) {
            takingPicture = false;
            // Each request here asks for one permission, so only the first result is checked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//permission granted
                // A granted camera request (103) has no branch here, and the camera is opened by
                // onResume when the permission is held.
                if (requestCode == 102) {//storage
                    capturePhoto();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {//permission denied

                if (requestCode == 102) {
                    // Returns true after a plain denial, so the user is asked again. After a
                    // permanent denial it returns false and the settings path below is offered.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);// explain and ask again
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);//requestCode 102 for write storage permission
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();

                    } else {
                        //permission disabled, allow in settings
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Result code 102 brings control back to onActivityResult, which
                                // checks storage permission again and captures if it is now
                                // granted.
                                startActivityForResult(intent, 102);//102 for storage permission
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                } else if (requestCode == 103) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);// explain and ask again
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, 103);//requestCode 103 for camera permission
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        //permission disabled, allow in settings
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Uses 102 as well, so on return onActivityResult checks storage
                                // first and then finishes if camera permission is still missing.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CameraActivity.this.finish();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Handles the return from the app settings screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, so a capture started below keeps its guard.
        takingPicture = false;
        if (requestCode == 102) {//storage permission
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //access granted in settings, take picture
                capturePhoto();
            }
        }
        // Runs for every request code, so any return here without camera permission closes the
        // screen.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //camera permission is not granted
            finish();
        }
    }

    /**
     * Replaces the skin with the next one, wrapping from skinCount back to 1. For example, with
     * skinCount 5, index 5 becomes 1 and index 3 becomes 4. The old view is removed, a new
     * SkinView is built from the newly decoded bitmap, and swapCameraButton is placed again below
     * the ad container, as in loadBanner.
     */
    private void showNextSkin() {
        skinContainer.removeView(skinView);
        if (skinIndex <= skinCount) {
            if (skinIndex == skinCount) {
                skinIndex = 1;
            } else {
                skinIndex++;
            }
            int rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
            if (rid == 0) {
                rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
            }
            skinBitmap = BitmapFactory.decodeResource(getResources(), rid);

            skinView = new SkinView(this, skinBitmap);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Horizontal centring is applied only on this path. showPrevSkin and restartCamera use
            // plain wrap_content.
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            skinView.setLayoutParams(rp);
            skinContainer.addView(skinView);
            rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.BELOW, adContainer.getId());
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swapCameraButton.setLayoutParams(rp);
        }
    }

    /**
     * Steps back one skin, wrapping from 1 to skinCount. For example, with skinCount 5, index 1
     * becomes 5 and index 4 becomes 3.
     */
    private void showPrevSkin() {
        skinContainer.removeView(skinView);

        if (skinIndex >= 1) {
            if (skinIndex == 1) {
                skinIndex = skinCount;
            } else {
                skinIndex--;
            }
            int rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
            if (rid == 0) {
                rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
            }
            skinBitmap = BitmapFactory.decodeResource(getResources(), rid);
            skinView = new SkinView(this, skinBitmap);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            skinView.setLayoutParams(rp);
            skinContainer.addView(skinView);


        }
    }

    /**
     * Releases the current camera and opens the other one. Back (0) switches to the first
     * front-facing camera, and anything else switches to back. Each branch stops the preview,
     * applies the preview's front or back settings, then starts it again.
     */
    private void flipCamera() {
        if (cameraPreview.camera != null) {
            System.out.println("flipcamera");
            cameraPreview.camera.stopPreview();
            cameraPreview.camera.release();
        }
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraId = findFrontCameraId();
            // The released camera is not nulled first, because the field is overwritten by the
            // open here.
            cameraPreview.camera = Camera.open(cameraId);

            cameraPreview.camera.stopPreview();
            cameraPreview.setFrontCamera();
            cameraPreview.camera.startPreview();
        } else {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraPreview.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

            cameraPreview.camera.stopPreview();
            cameraPreview.setBackCamera();
            cameraPreview.camera.startPreview();
        }
        // Static flag that is only ever set to true in the code shown.
        cameraFlipped = true;
    }

    /**
     * Returns the index of the first front-facing camera reported by the system, or -1 when none
     * is found.
     */
    private int findFrontCameraId() {
        int cameraId = -1;

        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.d("findFrontCamera", "Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * A finishing activity resets the static camera and skin state, so the next launch starts on
     * the back camera with skin 1. Otherwise paused is set so that restartCamera reopens the
     * camera on resume. The camera is released in both cases.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {//only when the app is closing
            paused = false;
            cameraId = 0;
            skinIndex = 1;
        } else {
            paused = true;
        }
        // Tells AdManager the screen is no longer in the foreground. onResume sets it back to
        // true.
        AdManager.appInForeground = false;
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.appInForeground = true;
        // Without camera permission nothing is opened; onCreate asked for it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // onPause released and nulled the camera, so each resume opens it again.
            if (cameraPreview.camera == null) {
                // After opening and setting up the preview, restartCamera reopens the same-facing
                // camera again when paused is true, and rebuilds the skin view for the current
                // skinIndex.
                if (openCamera(cameraId)) {
                    cameraPreview.setupPreview();
                    takingPicture = false;
                    restartCamera();
                } else {
                    Toast.makeText(this, getString(R.string.failedToOpenCamera), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().setListener(this);
        }
    }

    /**
     * Releases any held camera first, then opens camId. Returns true only when open returns a
     * non-null camera without throwing. A failure is logged and gives false.
     */
    private boolean openCamera(int camId) {
        boolean result = false;
        try {
            releaseCamera();
            cameraPreview.camera = Camera.open(camId);

            if (cameraPreview.camera != null) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), getString(R.string.failedToOpenCamera));
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Nulling the field is what lets onResume and capturePhoto detect that they must reopen the
     * camera.
     */
    private void releaseCamera() {

        if (cameraPreview.camera != null) {
            cameraPreview.camera.release();
            cameraPreview.camera = null;
        }
    }

    /**
     * Acts only while paused is true and does not clear that flag. It reopens the camera on the
     * same facing as cameraId, applies the matching preview settings, and replaces skinView with a
     * fresh view for skinIndex.
     */
    private void restartCamera() {
        if (paused) {
            if (cameraPreview.camera != null) {
                cameraPreview.camera.stopPreview();
                cameraPreview.camera.release();
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                cameraPreview.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

                cameraPreview.camera.stopPreview();
                cameraPreview.setBackCamera();
                cameraPreview.camera.startPreview();
            } else {
                // The front index is looked up again rather than reusing cameraId.
                cameraId = findFrontCameraId();
                cameraPreview.camera = Camera.open(cameraId);

                cameraPreview.camera.stopPreview();
                cameraPreview.setFrontCamera();
                cameraPreview.camera.startPreview();
            }

            skinContainer.removeView(skinView);
            int rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
            if (rid == 0) {
                rid = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
            }

            skinBitmap = BitmapFactory.decodeResource(getResources(), rid);
            skinView = new SkinView(this, skinBitmap);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            skinView.setLayoutParams(rp);
            skinContainer.addView(skinView);
        }
    }

    /**
     * Puts a new banner from AdManager into adContainer and moves swapCameraButton below it
     * against the right edge. When no banner is available, the container is hidden.
     */
    private void loadBanner() {
        AdView adView = null;
        if (null != AdManager.getInstance()) {
            adView = AdManager.getInstance().createBanner(this);
        }

        if (null != adView) {
            //Placing the adview in the layout
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.requestFocus();
                // loadBanner runs from onCreate before the first layout pass, so getHeight()
                // returns 0 here.
                adHeight = adContainer.getHeight();
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.BELOW, adContainer.getId());
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                swapCameraButton.setLayoutParams(rp);
                swapCameraButton.requestFocus();

            }
        } else {
            //Hiding the banner view if we could not load it
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only when finishing, the skin view is detached and its bitmap is recycled to free the pixel
     * memory.
     */
    public void onStop() {
        super.onStop();
        if (this.isFinishing()) {//only when the app is closing
            skinContainer.removeView(skinView);
            skinBitmap.recycle();
            skinBitmap = null;
        }
    }

    /**
     * When an interstitial shows, finishing is left to onInterstitialClosed. Without an AdManager,
     * back finishes at once.
     */
    @Override
    public void onBackPressed() {
        // Passes the same placement name that onInterstitialClosed checks before finishing.
        if (null == AdManager.getInstance() || !AdManager.getInstance().countAndShowInterstitial(getString(R.string.Forward))) {
            finish();
        }
    }

    /**
     * Native ad events need no action on this screen.
     */
    @Override
    public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
    }

    @Override
    public void onNativeAdClicked() {
    }

    @Override
    public void onInterstitialOpened(String placement) {
    }

    @Override
    public void onInterstitialClosed(String placementName) {
        // Only the placement used by onBackPressed finishes the activity when it closes.
        if (placementName.equalsIgnoreCase(getString(R.string.Forward))) {
            finish();
        }
    }

    /**
     * Destroys the current banner and puts a new one from AdManager in its place. Nothing is
     * replaced when the container is empty.
     */
    @Override
    public void onBannerClicked() {
        if (adContainer.getChildCount() > 0) {
            ((AdView)adContainer.getChildAt(0)).destroy();
            adContainer.removeAllViews();
            if(null != AdManager.getInstance()) {
                adContainer.addView(AdManager.getInstance().createBanner(activity));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // Banner load and failure only toggle whether the container is shown.
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailed() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner added by loadBanner or onBannerClicked.
        if (adContainer.getChildCount() > 0) {
            ((AdView)adContainer.getChildAt(0)).destroy();
        }
    }
}
