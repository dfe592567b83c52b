package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The skin over the camera's live preview. It draws as the photo screen's SkinView does.
 */
public class SkinView2 extends SkinView {

    public SkinView2(Context context, Bitmap skin) {
        super(context, skin);
    }
}
