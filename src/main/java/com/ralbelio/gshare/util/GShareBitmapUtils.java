package com.ralbelio.gshare.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public class GShareBitmapUtils {

    /**
     * Writes the bitmap as PNG to the path. A null bitmap writes nothing.
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            GShareBaseUtility.doLogger("save bitmap to " + path + " failed: " + e.getMessage());
            return false;
        }
    }
}
