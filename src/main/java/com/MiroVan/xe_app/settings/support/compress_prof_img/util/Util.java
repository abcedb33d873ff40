/*
 * Turns an image file into a smaller JPEG in the app's cache. It uses the external cache when
 * there is one and the internal cache otherwise, inside an ImageCompressor folder.
 * decodeImageFromFiles first reads only the image bounds and then decodes with a power-of-two
 * sample size. getCompressed calls it with 300 by 300, re-encodes the result at JPEG quality 80
 * and writes the bytes to a file named from the current time.
 */
package com.MiroVan.xe_app.settings.support.compress_prof_img.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Util {

    public final static SimpleDateFormat SDF = new SimpleDateFormat("yyyymmddhhmmss", Locale.getDefault());

    public static File getCompressed(Context context, String path) throws IOException {
        Objects.requireNonNull(context, "Context must not be null.");
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) cacheDir = context.getCacheDir();
        String imageDir = cacheDir.getAbsolutePath() + "/ImageCompressor";
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Downsampled so both sides stay at least 300 pixels; an unreadable path makes this null
        // and is reported as an IOException.
        Bitmap bm = decodeImageFromFiles(path, 300, 300);
        if (bm == null) throw new IOException("Cannot decode image: " + path);

        // The name comes only from the formatted current time, so two calls that format to the
        // same string write to the same file.
        File compressedFile = new File(dir, SDF.format(new Date()) + ".jpg");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole JPEG is encoded into memory first and then written to the file in one call.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        FileOutputStream fileOutputStream;
        fileOutputStream = new FileOutputStream(compressedFile);

        fileOutputStream.write(byteArrayOutputStream.toByteArray());
        fileOutputStream.flush();
        fileOutputStream.close();
        return compressedFile;
    }

    public static Bitmap decodeImageFromFiles(String path, int width, int height) {
        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        scaleOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, scaleOptions);
        int scale = 1;
        // Doubles scale while halving once more would still keep both sides at or above the
        // target. For example, 4000x3000 against 300x300 goes to scale 2, 4 and then 8; at 8 the
        // next check gives 4000/8/2 = 250, which is under 300, so it stops and decodes at about
        // 500x375.
        while (scaleOptions.outWidth / scale / 2 >= width && scaleOptions.outHeight / scale / 2 >= height) {
            scale *= 2;
        }

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, outOptions);
    }
}
