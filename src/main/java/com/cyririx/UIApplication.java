/*
 * Application class that installs MultiDex, configures the ImageLoader singleton, and records
 * screen size and density in static fields once, at process start.
 */
package com.cyririx;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIApplication extends Application {

    /**
     * Display density, multiplied by 2 on screens above 9 inches and by 1.5 above 6 inches.
     */
    public static float density;
    public static double screenDiagonalInches;
    public static float screenWidth;
    public static float screenHeight;

    public static double screenSizeInches;

    @Override
    public void onCreate() {
        super.onCreate();

        screenDiagonalInches = computeScreenMetrics(getApplicationContext());
        initImageLoader();
    }

    private void initImageLoader() {

        // RGB_565 stores two bytes per pixel instead of four, and the weak memory cache lets the
        // garbage collector reclaim cached bitmaps.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();

        ImageLoader.getInstance().init(config);
    }
    
    public static double computeScreenMetrics(Context ctx)
    {
        double d = 0.0d;
        WindowManager    wManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics   metrics  = new DisplayMetrics();
      
        wManager.getDefaultDisplay().getMetrics(metrics);
        int mWidthPixels  = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;
        int mDensityDpi = metrics.densityDpi;
    
        // Diagonal in inches from the default display: each side in pixels divided by dpi,
        // squared, summed, and square-rooted on return, e.g. 1080x1920 at 480 dpi gives 2.25² + 4²
        // and about 4.59.
        double x = Math.pow(mWidthPixels / (double)mDensityDpi, 2);
        double y = Math.pow(mHeightPixels / (double) mDensityDpi, 2);
    
        d = x + y;

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Recomputes the diagonal from the resources' display metrics for screenSizeInches, which
        // picks the density multiplier, e.g. 1600x2560 at 240 dpi is about 12.6 inches, so a
        // density of 1.5 becomes 3.0.
        double diagonalPixels = Math.sqrt(Math.pow(displayMetrics.widthPixels, 2) + Math.pow(displayMetrics.heightPixels, 2));
        screenSizeInches = diagonalPixels / displayMetrics.densityDpi;
        density = displayMetrics.density;
        if (screenSizeInches > 9)
            density *= 2;
        else if (screenSizeInches > 6)
            density *= 1.5;

        Display display = wManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        return Math.sqrt(d);
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load when the
        // application starts.
        MultiDex.install(this);
    }


}
