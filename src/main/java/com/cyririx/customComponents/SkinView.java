/*
 * View that draws a skin bitmap stretched to its own bounds, sized so that the skin keeps its
 * aspect ratio at the width it is given.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a skin over the photo or the camera's live preview. It takes the width that its parent
 * offers and the skin's height at that scale, and draws the skin scaled into it.
 */
public class SkinView extends View {

    private final Bitmap skin;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();

    public SkinView(Context context, Bitmap skin) {
        super(context);
        this.skin = skin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, the skin's own width is used.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? skin.getWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // The height limit is ignored: a 500x750 skin offered 1080 pixels is 1080 * 750 / 500 =
        // 1620 tall; multiplying first keeps integer division from losing the ratio.
        setMeasuredDimension(width, width * skin.getHeight() / skin.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // A null source rect draws the whole bitmap, scaled into bounds.
        canvas.drawBitmap(skin, null, bounds, paint);
    }
}
