/*
 * Singleton that sends a bitmap with a text to another app and reports the outcome to the activity
 * that set the content. setShareContent must come before share. share picks the target, writes the
 * image to the cache as a PNG, gives it out through the FileProvider and starts the send. The send
 * gives no answer back, so success is reported later: share records the target in sentTo, and
 * resume reports it once when the screen comes back.
 */
package com.cyririx.media.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends an image with a text to another app, named or chosen by the user.
 */
public class ShareHelper {

    public interface ShareListener {
        /**
         * shared is false when the share could not go out, true once it went out to another app.
         * text names the app that was asked for.
         */
        void onShareResult(boolean shared, String text);
    }

    /**
     * Made on the first getInstance and kept for the life of the process, so it holds the last
     * activity and bitmap it was given.
     */
    private static ShareHelper instance;

    private Activity activity;
    private ShareListener listener;
    private Bitmap bitmap;
    private String link;
    private String message;
    private String title;
    /**
     * The app that the last share went out to, until resume reports it; "" for the chooser.
     */
    private String sentTo;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Keeps what the next share sends. The activity is also the listener.
     */
    public void setShareContent(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements ShareListener.
        this.listener = (ShareListener) activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * Sends to the first of the packages that is installed or, with no package given, through the
     * system's chooser. When none of the packages is installed, the listener hears at once.
     */
    public void share(String[] packages) {
        // Example: packages {a, b} with only b installed sends to b; with neither installed it
        // reports false with a; an empty array starts with "" and goes to the chooser.
        String target = packages.length == 0 ? "" : null;
        for (String packageName : packages) {
            if (isInstalled(packageName)) {
                target = packageName;
                break;
            }
        }
        // The failure report names the first package asked for.
        if (target == null) {
            listener.onShareResult(false, packages[0]);
            return;
        }
        Uri image;
        try {
            image = imageUri();
        } catch (IOException e) {
            Log.e("ShareHelper", "Image not written: " + e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (target.isEmpty()) {
            activity.startActivity(Intent.createChooser(intent, title));
        } else {
            intent.setPackage(target);
            activity.startActivity(intent);
        }
        // Recorded only after startActivity returns, so a start that throws leaves nothing for
        // resume to report.
        sentTo = target;
    }

    /**
     * Called when the sharing screen comes back: reports once a share that went out.
     */
    public void resume() {
        // sentTo is cleared before the listener is called, so a second resume reports nothing.
        if (sentTo != null) {
            String target = sentTo;
            sentTo = null;
            listener.onShareResult(true, target);
        }
    }

    /**
     * A package counts as installed when the package manager can give its info.
     */
    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the image into the cache folder that the FileProvider serves, and gives its content
     * URI, which another app can read.
     */
    private Uri imageUri() throws IOException {
        // Every share overwrites the same file, shared/share.png.
        File folder = new File(activity.getCacheDir(), "shared");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        File file = new File(folder, "share.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getUriForFile fails unless a FileProvider with this authority, the package name plus
        // ".fileprovider", serves the shared cache folder.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
