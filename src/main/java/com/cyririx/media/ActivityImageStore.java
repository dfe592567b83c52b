/*
 * ImageStore that writes into a folder named by the app_name string inside the public Pictures
 * directory.
 */
package com.cyririx.media;

import android.app.Activity;
import android.os.Environment;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps images in a folder named after the app in the public Pictures directory.
 */
public class ActivityImageStore implements ImageStore {

    private final File folder;

    public ActivityImageStore(Activity activity) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
    }

    @Override
    public OutputStream getOutputStream(String fileName) throws IOException {
        // The folder is made on the first write; if it neither exists nor can be made, the caller
        // gets an IOException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        // A file that already has this name is overwritten.
        return new FileOutputStream(getFileLocation(fileName));
    }

    @Override
    public String getFileLocation(String fileName) {
        // Only builds the path, without checking that the file exists.
        return new File(folder, fileName).getAbsolutePath();
    }
}
