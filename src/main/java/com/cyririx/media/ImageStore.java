/*
 * Destination for saved images: a caller writes through getOutputStream and then reaches the same
 * file by passing the same name to getFileLocation.
 */
package com.cyririx.media;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where saved images are written.
 */
public interface ImageStore {

    OutputStream getOutputStream(String fileName) throws IOException;

    /**
     * The path of the file that getOutputStream writes for this name.
     */
    String getFileLocation(String fileName);
}
