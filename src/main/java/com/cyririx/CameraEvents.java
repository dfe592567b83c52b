package com.cyririx;

/**
 * Events of the camera screen.
 */
public class CameraEvents {

    /**
     * Implemented by the camera screen. It declares nothing beyond what that screen has.
     */
    public interface Listener {
    }
}
