/*
 * Holds the drawable ids of the skins as static int constants, one per skin, for the camera and
 * photo screens to step through by number.
 */
package com.cyririx;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;

/**
 * The skins that the camera and photo screens step through.
 */
public class SkinDrawables {

    /**
     * One field per skin, named as its drawable and numbered from 1. A skin that has only its
     * "_locked" picture is listed under that name.
     */
    public static class SkinNames {
        public static final int skin1 = R.drawable.skin1;
        public static final int skin2 = R.drawable.skin2;
        public static final int skin3_locked = R.drawable.skin3_locked;
    }
}
