/*
 * Stand-in for the Radaee PDF SDK's Global (com.radaee.pdf), which no registry serves: the
 * settings the app's PDF reader reads and writes, and Init/RemoveTmp. The real Init activates the
 * SDK with a licence held inside the SDK; this stand-in holds no licence, so Init reports that
 * activation did not take place (false), as the real one does without a valid key.
 */
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {
    public static boolean debug_mode = true;
    public static int def_view = 0;
    public static boolean fit_different_page_size = false;
    public static boolean cacheEnabled = false;
    public static boolean rtol = false;
    public static float zoomStep = 1.0f;
    public static float zoomLevel = 3.0f;
    public static int readerViewBgColor = 0xFFCCCCCC;

    /** Folder for the temporary files of BundleSave; set by Init. */
    static File tmpDir;

    /**
     * Prepares the temporary folder. Returns whether the SDK is activated: never here, since no
     * licence is held.
     */
    public static boolean Init(Context context) {
        tmpDir = new File(context.getCacheDir(), "rdtmp");
        tmpDir.mkdirs();
        return false;
    }

    /** Deletes the temporary files made since Init. */
    public static void RemoveTmp() {
        File[] files = tmpDir == null ? null : tmpDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
