/*
 * Downloads an SVG logo on the shared AsyncTask pool, draws it with a small hand parser into a
 * fixed bitmap, and posts the bitmap to the main thread for the target view. render walks the XML
 * start tags once: the svg tag sets the scale from its viewBox, and every later rect, circle or
 * path is filled in its own fill colour. attr and num supply defaults for missing attributes. Any
 * exception in download or drawing is logged and the view is left unchanged.
 */
package com.MiroVan.xe_app.home.digi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads SVG logos (the price service's coin logos) into image views.
 */
public class Utils {

    /**
     * The output bitmap is always 200 by 200 pixels, whatever size the SVG declares.
     */
    private static final int SIZE = 200;

    /**
     * Fetches the SVG at url off the main thread, draws its rect, circle and path shapes in their
     * fill colours (scaled from its viewBox) and shows the picture in target.
     */
    public static void fetchSvg(Context context, final String url, final ImageView target) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    final Bitmap bitmap = render(in);
                    // Posted to the main looper because views may only be touched on the UI
                    // thread; the bitmap is complete before posting.
                    main.post(() -> target.setImageBitmap(bitmap));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.e("fetchSvg", url + ": " + e);
            }
        });
    }

    private static Bitmap render(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(in, null);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only START_TAG events matter; text, end tags and other events are skipped until the
        // document ends.
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            if (p.getName().equals("svg")) {
                // With no viewBox the default "0 0 200 200" gives scale 1; commas or spaces both
                // separate the four numbers.
                String[] box = attr(p, "viewBox", "0 0 " + SIZE + " " + SIZE).trim().split("[\\s,]+");
                // E.g. viewBox "10 10 50 50" scales by 200/50 = 4, and the translate below then
                // maps source point (10,10) to the bitmap origin, so a point x lands at (x - 10) *
                // 4.
                canvas.scale(SIZE / Float.parseFloat(box[2]), SIZE / Float.parseFloat(box[3]));
                canvas.translate(-Float.parseFloat(box[0]), -Float.parseFloat(box[1]));
                continue;
            }
            // Only the element's own fill attribute is read; a missing one draws black, and a
            // value Color.parseColor cannot read throws, so the whole logo is dropped and logged.
            String fill = attr(p, "fill", "#000000");
            if (fill.equals("none")) continue;
            paint.setColor(Color.parseColor(fill));
            if (p.getName().equals("rect")) {
                float x = num(p, "x"), y = num(p, "y");
                canvas.drawRect(x, y, x + num(p, "width"), y + num(p, "height"), paint);
            } else if (p.getName().equals("circle")) {
                canvas.drawCircle(num(p, "cx"), num(p, "cy"), num(p, "r"), paint);
            } else if (p.getName().equals("path")) {
                canvas.drawPath(PathParser.createPathFromPathData(attr(p, "d", "")), paint);
            }
        }
        return bitmap;
    }

    /**
     * Attributes are read without a namespace, matching plain SVG attributes like fill and d.
     */
    private static String attr(XmlPullParser p, String name, String def) {
        String value = p.getAttributeValue(null, name);
        return value == null ? def : value;
    }

    /**
     * A missing numeric attribute counts as 0, so a rect without width draws nothing.
     */
    private static float num(XmlPullParser p, String name) {
        return Float.parseFloat(attr(p, name, "0"));
    }
}
