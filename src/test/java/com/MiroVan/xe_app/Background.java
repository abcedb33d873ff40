package com.MiroVan.xe_app;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** What the screens send off the UI thread (ApiAccess's listener form, AsyncTask): waited for, and its replies handled. */
public final class Background {
    private Background() {}

    /**
     * Runs the UI thread's queue until no background task is left to hand it anything (at most 15 s). A task just
     * handed to a new pool thread is neither running nor queued for a moment, so the pool must look idle twice,
     * 50 ms apart, with no task finished in between.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // -1 means no idle sighting yet, since a real completed count is never negative.
        long done = -1;
        // 300 rounds with a 50 ms sleep each give the 15 s limit.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                // A second idle look with the same completed count means nothing started and
                // finished in between.
                if (pool.getCompletedTaskCount() == done) return;
                done = pool.getCompletedTaskCount();
            } else {
                // Busy resets the check, so the two idle looks must come one after the other.
                done = -1;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("background work still running after 15 s");
    }
}
