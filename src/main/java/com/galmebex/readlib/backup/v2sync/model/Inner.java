/*
 * Holds a reading position (a location ratio, x and y, page indices, a chapter index and a
 * snippet). It is filled from an InnerMinify by copy and written to the info log by logI.
 */
package com.galmebex.readlib.backup.v2sync.model;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galmebex.readlib.backup.v2sync.model.minify.InnerMinify;

public class Inner {
    public float locationRatio;
    public int x;
    public int y;
    public int relativePageIndex;
    public int absolutePageIndex;
    public int chapterIndex;
    public String snippet;

    public Inner() {
    }

    public float getLocationRatio() {
        return locationRatio;
    }

    public int getAbsolutePageIndex() {
        return absolutePageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The snippet is not logged.
     */
    public void logI() {
        Log.i("Alex-I", "InnerMinify.locationRatio = " + this.locationRatio);

        Log.i("Alex-I", "InnerMinify.x = " + this.x);
        Log.i("Alex-I", "InnerMinify.y = " + this.y);
        Log.i("Alex-I", "InnerMinify.relativePageIndex = " + this.relativePageIndex);
        Log.i("Alex-I", "InnerMinify.absolutePageIndex = " + this.absolutePageIndex);
        Log.i("Alex-I", "InnerMinify.chapterIndex = " + this.chapterIndex);
    }

    /**
     * Copies the six numeric fields. The snippet keeps its previous value because InnerMinify
     * carries no text.
     */
    public void copy(@NonNull InnerMinify minify) {
        this.locationRatio = minify.c;
        this.x = minify.d;
        this.y = minify.e;
        this.relativePageIndex = minify.f;
        this.absolutePageIndex = minify.g;
        this.chapterIndex = minify.h;
    }
}
