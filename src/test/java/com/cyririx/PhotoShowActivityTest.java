/*
 * Tests the photo screen that lays a chosen skin over a camera or gallery photo, together with the
 * EXIF orientation fix that it relies on. Photos are written as small two-coloured JPEG files and
 * handed over through intent extras. The screen is built, focused and idled before the tests read
 * the drawn bitmap, the static image matrix and the content layout's children. Touch tests feed
 * made-up multi-pointer events to the photo view and compare the matrix before and after. The
 * back-button tests plug a fake media store into the content resolver to record which path is
 * deleted, and the Done test follows the combined bitmap through AppState into the share screen.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;
import com.cyririx.ads.AdManager;
import com.cyririx.state.AppState;
import com.cyririx.media.ImageOrientationFixer;
import com.cyririx.customComponents.SkinView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    static PhotoShowActivity show(Intent intent) {
        // The focus event arrives after setup and before idling, so anything the screen does once
        // it has focus is finished before the asserts.
        PhotoShowActivity activity = Robolectric.buildActivity(PhotoShowActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        TestSupport.idle();
        return activity;
    }

    static Intent cameraPhoto(File file) {
        // A camera photo arrives as a file path with the activity extra set to camera; a gallery
        // photo uses the photoUri extra instead, as in the gallery test.
        return new Intent(TestSupport.app(), PhotoShowActivity.class)
                .putExtra("activity", "camera").putExtra("photoPath", file.getPath());
    }

    private static int skinViews(PhotoShowActivity activity) {
        // Counts only SkinView children; the tests expect exactly one, so loading or changing a
        // skin must replace the previous view rather than add another.
        int count = 0;
        for (int i = 0; i < activity.contentLayout.getChildCount(); i++) {
            if (activity.contentLayout.getChildAt(i) instanceof SkinView) {
                count++;
            }
        }
        return count;
    }

    private static float[] values(Matrix matrix) {
        // The nine values come out row by row, and the tests index them with the Matrix constants
        // such as MTRANS_X.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void showsACameraPhotoCentredWithTheChosenSkin() throws Exception {
        // Set before the screen is built, so the screen takes its starting skin from AppState.
        AppState.getInstance().currentSkin = 2;
        PhotoShowActivity activity = show(cameraPhoto(TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg")));

        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(80, shown.getHeight());
        float[] matrix = values(PhotoShowActivity.imageMatrix);
        // A photo smaller than the screen keeps its size and is centred: on a 320 pixel wide
        // display, for instance, the x offset is (320 - 100) / 2 = 110.
        assertEquals((activity.display.getWidth() - 100) / 2, matrix[Matrix.MTRANS_X], 0.01);
        assertEquals((activity.display.getHeight() - 80) / 2, matrix[Matrix.MTRANS_Y], 0.01);
        assertEquals(2, PhotoShowActivity.currentSkin);
        assertEquals(1, skinViews(activity));
        assertEquals(View.VISIBLE, activity.skinSelectorLayout.getVisibility());
    }

    @Test
    public void showsAGalleryPhotoUprightAndScaledToTheScreen() throws Exception {
        File file = TestSupport.jpegFile(TestSupport.halves(400, 200), "gallery.jpg");
        ExifInterface exif = new ExifInterface(file.getPath());
        // ROTATE_90 turns the 400 by 200 picture into 200 by 400 before it is scaled.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PhotoShowActivity activity = show(new Intent(TestSupport.app(), PhotoShowActivity.class)
                .putExtra("photoUri", file.getPath()));

        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        int screenHeight = activity.display.getHeight();
        // Scaled until its height fills the screen; the width then follows the 1:2 ratio, within a
        // pixel for rounding.
        assertEquals(screenHeight, shown.getHeight());
        assertEquals(screenHeight / 2, shown.getWidth(), 1);
        // Red at the top and blue at the bottom, the same quarter turn that the EXIF test checks.
        assertTrue(TestSupport.reddish(shown.getPixel(shown.getWidth() / 2, 10)));
        assertTrue(TestSupport.bluish(shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 10)));
        assertEquals(1, skinViews(activity));
    }

    @Test
    public void turnsByTheExifOrientation() throws Exception {
        Bitmap picture = TestSupport.halves(40, 20);
        int[][] cases = {
                {ExifInterface.ORIENTATION_ROTATE_90, Color.RED, Color.BLUE},
                {ExifInterface.ORIENTATION_ROTATE_270, Color.BLUE, Color.RED},
        };
        // Each case writes a fresh file with one orientation tag; a quarter turn of the 40 by 20
        // picture gives a bitmap 20 wide, with ROTATE_90 putting red at the top (y 5) and blue at
        // the bottom (y 35), and ROTATE_270 the reverse.
        for (int[] c : cases) {
            File file = TestSupport.jpegFile(picture, "exif.jpg");
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            Bitmap upright = ImageOrientationFixer.fixOrientation(file.getPath(), picture);
            assertEquals(20, upright.getWidth());
            assertEquals(c[1], upright.getPixel(10, 5));
            assertEquals(c[2], upright.getPixel(10, 35));
        }
        File file = TestSupport.jpegFile(picture, "exif.jpg");
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        Bitmap turned = ImageOrientationFixer.fixOrientation(file.getPath(), picture);
        // A half turn keeps the size but brings blue to the left side, at x 5.
        assertEquals(Color.BLUE, turned.getPixel(5, 10));

        // no EXIF orientation, and no file at all: the bitmap as it is
        assertSame(picture, ImageOrientationFixer.fixOrientation(TestSupport.jpegFile(picture, "plain.jpg").getPath(), picture));
        // assertSame: in both cases the very same bitmap object comes back, not an equal copy.
        assertSame(picture, ImageOrientationFixer.fixOrientation("/no/such/file.jpg", picture));
    }

    @Test
    public void nextAndPreviousWrap() throws Exception {
        PhotoShowActivity activity = show(cameraPhoto(TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg")));
        // A camera photo starts on skin 1 here, so Previous wraps to 3 and Next from 3 wraps to 1.
        activity.findViewById(R.id.PrevImageView).performClick();
        assertEquals(3, PhotoShowActivity.currentSkin);
        activity.findViewById(R.id.NextImageView).performClick();
        assertEquals(1, PhotoShowActivity.currentSkin);
        activity.findViewById(R.id.NextImageView).performClick();
        assertEquals(2, PhotoShowActivity.currentSkin);
        assertEquals(1, skinViews(activity));
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer; four numbers make two pointers
        // with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the precision is 1 in both axes
        // and every other field is 0, the source included.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerMovesAndTwoFingersZoom() throws Exception {
        PhotoShowActivity activity = show(cameraPhoto(TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg")));
        ImageView photo = activity.photoView;
        float[] before = values(PhotoShowActivity.imageMatrix);

        // The view must claim the down event, or the following moves would not reach it.
        assertTrue(photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        float[] moved = values(PhotoShowActivity.imageMatrix);
        // Dragging from (10, 10) to (30, 50) moves the translation by 20 in x and 40 in y.
        assertEquals(before[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, moved[Matrix.MTRANS_Y], 0.01);

        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Puts a second pointer down at index 1 while the first stays at (100, 100), so the
        // fingers start 100 pixels apart.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        float[] zoomed = values(PhotoShowActivity.imageMatrix);
        // The fingers spread from 100 to 200 pixels apart, so the scale doubles, and scaling by 2
        // about x 150 turns a translation tx into 2 * tx - 150.
        assertEquals(2, zoomed[Matrix.MSCALE_X], 0.01);
        // zoomed around the fingers' midpoint (150, 100)
        assertEquals(2 * moved[Matrix.MTRANS_X] - 150, zoomed[Matrix.MTRANS_X], 0.01);
        // The photo view shows the same scale, so the static matrix is actually applied to the
        // view and not only kept.
        assertEquals(2, values(photo.getImageMatrix())[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void doneHandsTheCombinedImageToTheFinishScreen() throws Exception {
        PhotoShowActivity activity = show(cameraPhoto(TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg")));
        // Done builds the combined image, stores it in AppState and starts the share screen.
        activity.findViewById(R.id.nextBtn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        Bitmap combined = AppState.getInstance().shareBitmap;
        // The combined image is as wide as the content layout that holds both the photo and the
        // skin.
        assertEquals(activity.contentLayout.getWidth(), combined.getWidth());
        // the skin's colour at the frame's edge, the photo in the middle of the screen
        assertEquals(Color.rgb(0xFF, 0x70, 0x43), combined.getPixel(5, 5) | 0xFF000000);
        // 20 pixels left of the centre falls in the left, red half of the centred photo, which is
        // 100 pixels wide.
        int middle = combined.getPixel(combined.getWidth() / 2 - 20, combined.getHeight() / 2);
        assertTrue(TestSupport.reddish(middle));

        // The share screen gets the same intent and shows the AppState bitmap in its preview.
        ShareActivity finish = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap preview = ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.imagePreview)).getDrawable()).getBitmap();
        assertTrue(preview.sameAs(combined));
    }

    /**
     * The device's media store: a query finds the picked photo's file, if any; it has no rows for
     * the camera photo, and records what is deleted.
     */
    static class MediaStoreRows extends ContentProvider {
        /**
         * The first selection argument of each delete, in call order.
         */
        final List<String> deleted = new ArrayList<>();
        /**
         * While null, every query returns no rows, as for the camera photo.
         */
        String picked;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // One column, named by the caller's projection, with at most one row holding picked.
            MatrixCursor rows = new MatrixCursor(projection);
            if (picked != null) {
                rows.addRow(new Object[]{picked});
            }
            return rows;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the first selection argument is kept, and the returned count is always 0.
            deleted.add(args[0]);
            return 0;
        }
    }

    @Test
    public void backDeletesTheCameraPhotoOnlyWithStoragePermission() throws Exception {
        File photo = TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg");
        PhotoShowActivity activity = show(cameraPhoto(photo));
        // Without the storage permission, back neither deletes the photo nor closes the screen.
        activity.onBackPressed();
        assertTrue(photo.exists());
        assertFalse(activity.isFinishing());

        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRows mediaStore = new MediaStoreRows();
        // Registered after the first back, so only the second back reaches this store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        activity.onBackPressed();
        assertFalse(photo.exists());
        // The store is asked to drop the photo's canonical path.
        assertEquals(photo.getCanonicalPath(), mediaStore.deleted.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutTheAdManagerStillDeletesAndCloses() throws Exception {
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
        File photo = TestSupport.jpegFile(TestSupport.halves(100, 80), "camera.jpg");
        PhotoShowActivity activity = show(cameraPhoto(photo));
        // Cleared after the screen is built, so back has to work with no ad manager at all.
        AdManager.instance = null;
        activity.onBackPressed();
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutAPhoto() {
        // With no photo extras at all, the screen closes during setup.
        assertTrue(Robolectric.buildActivity(PhotoShowActivity.class).setup().get().isFinishing());
    }
}
