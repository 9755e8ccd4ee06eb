/*
 * Keeps one process-wide rectangle in step with the reader's WebView container and, once the
 * runnable has run three times, hands control to chapter loading. Each run copies the container's
 * x, y, width and height into FlUdnWebViewContainer._screenRect, whose right and bottom slots hold
 * width and height rather than edge coordinates, and copies the height into EpubAct.viewHeight. A
 * static counter shared by every instance decides when the third run is reached. From then on,
 * each run also compares the rectangle with a zero origin and the full screen width, only logging
 * differences, and then either resumes a sync jump or opens chapter 0.
 */
package com.galmebex.readlib.reader.epub.web_view_cont;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galmebex.readlib.reader.epub.EpubAct;

import app.geometry.FloatRect;
import sync.SyncController;
import app.util3.AppContext;

/**
 * Records the container's position and size into the shared static
 * FlUdnWebViewContainer._screenRect on every run. From the third run on it also checks the stored
 * values and starts loading content.
 */
public class FlWebViewContRectRunnable implements Runnable {

    @NonNull
    public final EpubAct activity;
    @NonNull
    public final FlUdnWebViewContainer container;

    /**
     * Being static, the count is shared by every instance in the process, so this class never
     * restarts it per activity or per container.
     */
    public static int runCount;

    public FlWebViewContRectRunnable(@NonNull final EpubAct argActivity, @NonNull final FlUdnWebViewContainer argFlCont)
    {
        activity = argActivity;
        container = argFlCont;
    }

    @Override
    public void run() {
        // A destroyed activity returns before counting, so such runs neither advance runCount nor
        // touch the shared rectangle.
        if (activity.isDestroyed())
            return;

            ++runCount;

            {
                // This is the shared static object itself, not a copy, so the setters below change
                // it for every reader of _screenRect.
                FloatRect standDim = FlUdnWebViewContainer._screenRect;

                // -999 (position) and 0 (size) mean the value has not been recorded yet
                if (standDim.getLeft() == -999f) {
                    // Example: with left still -999 and a container x of 12, the code stores 12
                    // silently. A later run that sees x of 0 logs the mismatch and then stores 0,
                    // so the latest value always wins.
                    standDim.setLeft(container.getX());
                } else if (standDim.getLeft() != container.getX()) {
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getX() != mFlCont.getX()");
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getX() = " + standDim.getLeft());
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): mFlCont.getX() = " + container.getX());
                    standDim.setLeft(container.getX());
                }

                if (standDim.getTop() == -999f) {
                    standDim.setTop(container.getY());
                } else if (standDim.getTop() != container.getY()) {
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getY() != mFlCont.getY()");
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getY() = " + standDim.getTop());
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): mFlCont.getY() = " + container.getY());
                    standDim.setTop(container.getY());
                }

                // Right is compared with and set to the width, not x + width. A real width of 0
                // looks the same as an unrecorded one and is rewritten without a warning.
                if (standDim.getRight() == 0f) {
                    standDim.setRight(container.getWidth());
                } else if (standDim.getRight() != container.getWidth())
                {
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getWidth() != mFlCont.getWidth()");
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getWidth() = " + standDim.getRight());
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): mFlCont.getWidth() = " + container.getWidth());
                    standDim.setRight(container.getWidth());
                }

                if (standDim.getBottom() == 0f) {
                    standDim.setBottom(container.getHeight());
                } else if (standDim.getBottom() != container.getHeight()) {
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getHeight() != mFlCont.getHeight()");
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): FlUdnWebViewContainer.stStandardDim.getHeight() = " + standDim.getBottom());
                    Log.w("Alan-W", "GetFlWebViewContRectRunnable.run(): mFlCont.getHeight() = " + container.getHeight());
                    standDim.setBottom(container.getHeight());
                }
                // The page area that the chapters are laid out for.
                EpubAct.viewHeight = container.getHeight();
            }

            // from the third run on, check the recorded dimensions and start loading
            if (runCount >= 3) {
                {

                    FloatRect standDim = FlUdnWebViewContainer._screenRect;

                    // These checks only log: the rectangle keeps whatever was stored above, and
                    // loading goes ahead whatever they find.
                    if (standDim.getLeft() != 0f) {
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getX() != 0");
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getX() = " + standDim.getLeft());
                    }

                    if (standDim.getTop() != 0f) {
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getY() != 0");
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getY() = " + standDim.getTop());
                    }

                    // Only the width is checked against the screen; the stored height is not
                    // compared with anything here.
                    int dispWidth = AppContext.screenWidth;
                    if (standDim.getRight() != dispWidth) {
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getWidth() != dispWidth");
                        Log.w("Alan-W", "prvCheckVal(): FlUdnWebViewContainer.stStandardDim.getWidth() = " + standDim.getRight());
                        Log.w("Alan-W", "prvCheckVal(): dispWidth = " + dispWidth);
                    }
                }

                // The completion flag is set first. A controller that has not started yet reloads
                // its syncables and is marked pending, and only then is jumpToPendingSync called.
                SyncController syncCtl = activity.syncCtl;
                if (syncCtl != null) {
                    syncCtl.flags.complete = true;
                    if (!syncCtl.started) {
                        syncCtl.reloadSyncables();
                        activity.syncCtl.flags.pending = true;
                    }

                    activity.jumpToPendingSync();
                } else {
                    // Without a sync controller, chapter index 0 opens with a null anchor. This
                    // branch runs on every run from the third on, so each later run repeats the
                    // load.
                    activity.loadChapterWithAnchor(0, null);
                }
            }
        }
}
