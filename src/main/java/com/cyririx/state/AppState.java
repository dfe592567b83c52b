/*
 * Process-wide singleton holding what the screens hand to each other: the chosen skin number, the
 * bitmap to share, and a fixed map of settings.
 */
package com.cyririx.state;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the screens: the chosen skin, the combined image for the finish screen, and the
 * app's settings.
 */
public class AppState {

    private static AppState instance;

    /**
     * The 1-based number of the skin chosen last.
     */
    public int currentSkin = 1;
    public Bitmap shareBitmap;
    private final Map<String, String> settings = new HashMap<>();

    private AppState() {
        // The done button of the photo screen leads to the finish screen.
        settings.put("hasFinishScreen", "YES");
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Returns the setting's value, or null when there is no such setting.
     */
    public String getValue(String key) {
        // Only "hasFinishScreen" is set, to "YES"; every other key gives null.
        return settings.get(key);
    }
}
