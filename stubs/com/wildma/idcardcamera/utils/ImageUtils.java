/*
 * Stand-in for the IDCardCamera library's image helper (com.wildma.idcardcamera), which no registry
 * serves: saves a bitmap to a file.
 */
package com.wildma.idcardcamera.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Writes src to file (creating its folder) in format; false when nothing could be written. */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format) {
        if (src == null) return false;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return src.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
