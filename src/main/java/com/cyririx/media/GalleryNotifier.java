/*
 * Constructing one asks the media scanner to index the file at location, so that the gallery lists
 * it; the object keeps nothing.
 */
package com.cyririx.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner index a saved image, so that the gallery shows it.
 */
public class GalleryNotifier {

    public GalleryNotifier(Context context, String location) {
        MediaScannerConnection.scanFile(context, new String[]{location}, null, null);
    }
}
