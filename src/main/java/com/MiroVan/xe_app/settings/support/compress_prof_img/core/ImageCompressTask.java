/*
 * Compresses one or more image files away from the calling thread and reports the outcome on the
 * main thread. run() handles each path in order through Util.getCompressed and collects the
 * resulting files. It then posts either the whole list to onComplete or the first IOException to
 * onError, using a Handler tied to the main looper. A failure on any path stops the loop, and the
 * files already written before it are not passed to the listener.
 */
package com.MiroVan.xe_app.settings.support.compress_prof_img.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.MiroVan.xe_app.settings.support.compress_prof_img.listeners.IImageCompressTaskListener;
import com.MiroVan.xe_app.settings.support.compress_prof_img.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask implements Runnable {

    private Context mContext;
    private List<String> originalPaths = new ArrayList<>();
    /**
     * Filled by run() in path order and never cleared; this same list object is what onComplete
     * receives.
     */
    private List<File> result;
    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whichever thread
     * executes run().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IImageCompressTaskListener mIImageCompressTaskListener;

    public ImageCompressTask(Context context, String originalPath, IImageCompressTaskListener listener) {
        result = new ArrayList<>();
        this.originalPaths.add(originalPath);
        this.mContext = context;
        this.mIImageCompressTaskListener = listener;
    }

    public ImageCompressTask(Context context, List<String> originalPaths, IImageCompressTaskListener listener) {
        result = new ArrayList<>();
        // The caller's list is kept as is rather than copied, so changes made to it before run()
        // finishes change which paths get compressed.
        this.originalPaths = originalPaths;
        this.mContext = context;
        this.mIImageCompressTaskListener = listener;
    }

    @Override
    public void run() {
        try {
            for (String path : originalPaths) {
                // An undecodable path makes this throw, which skips the remaining paths and goes
                // straight to the onError branch.
                File file = Util.getCompressed(mContext, path);
                result.add(file);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null listener is allowed: the work still happens and the outcome is simply
                    // dropped.
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onComplete(result);
                    }
                }
            });
        } catch (final IOException ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onError(ex);
                    }
                }
            });

        }
    }
}
