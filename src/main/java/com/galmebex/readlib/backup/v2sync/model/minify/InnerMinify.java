package com.galmebex.readlib.backup.v2sync.model.minify;

import android.util.Log;

// Short field names; each maps to the field of Inner named in its comment.
public class InnerMinify {
    public float c;  // locationRatio
    public int d;  // x
    public int e;  // y
    public int f;  // relativePageIndex
    public int g;  // absolutePageIndex
    public int h;  // chapterIndex

    /**
     * Logs the short-named fields as they are, one line each, under the same tag as Inner.
     */
    public void logI() {
        Log.i("Alex-I", "InnerMinify.c = " + this.c);

        Log.i("Alex-I", "InnerMinify.d = " + this.d);
        Log.i("Alex-I", "InnerMinify.e = " + this.e);
        Log.i("Alex-I", "InnerMinify.f = " + this.f);
        Log.i("Alex-I", "InnerMinify.g = " + this.g);
        Log.i("Alex-I", "InnerMinify.h = " + this.h);
    }
}
