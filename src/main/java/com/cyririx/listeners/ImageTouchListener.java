/*
 * Touch listener that pans and pinch-zooms an ImageView by editing the shared static
 * PhotoShowActivity.imageMatrix. Each gesture saves a copy of the matrix when it begins, and every
 * move rebuilds the matrix from that copy plus the total change so far, so small steps don't add
 * up errors. The matrix is pushed to the view after every event, and it only shows when the view
 * uses the matrix scale type.
 */
package com.cyririx.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.PhotoShowActivity;

/**
 * Moves the photo with one finger and zooms it with two, around their midpoint. Each change goes
 * into PhotoShowActivity.imageMatrix and onto the view.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Two fingers closer than this, in pixels, don't start a zoom.
     */
    private static final float MIN_SPACING = 10f;

    /**
     * NONE, DRAG or ZOOM; a move in NONE changes nothing.
     */
    private int mode = NONE;
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Distance between the first two fingers when the zoom began.
     */
    private float startSpacing;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix matrix = PhotoShowActivity.imageMatrix;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Fingers closer than MIN_SPACING leave the mode at DRAG, so the pan goes on.
                if (startSpacing > MIN_SPACING) {
                    savedMatrix.set(matrix);
                    // The midpoint is fixed at zoom start, so the pinch scales around where it
                    // began even if the fingers slide.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the finger still down does not pan until a new
            // touch begins.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newSpacing = spacing(event);
                    if (newSpacing > MIN_SPACING) {
                        // Example: fingers 100 pixels apart at the start and 150 now give a scale
                        // of 1.5 over the saved matrix.
                        float scale = newSpacing / startSpacing;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }
        ((ImageView) v).setImageMatrix(matrix);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Reads pointers 0 and 1, so two fingers must be down; fingers at (0,0) and (60,80) are 100
     * pixels apart.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
