/*
 * Stand-in for the ImageSelector library's image helper (com.donkingliang.imageselector), which no
 * registry serves: saves a bitmap as a JPEG file.
 */
package com.donkingliang.imageselector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Writes bitmap to path + ".jpg" and returns that file's path, or null when it cannot be
     * written. addToGallery also tells the media scanner about the new file.
     */
    public static String saveImage(Context context, Bitmap bitmap, String path, boolean addToGallery) {
        File file = new File(path + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        if (addToGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        return file.getPath();
    }
}
