/*
 * Compact counterpart of Outer whose one-letter fields each feed the Outer field named in their
 * comments, and Outer.copy reads them by that mapping. logI dumps the nested InnerMinify first and
 * then every field under its short name.
 */
package com.galmebex.readlib.backup.v2sync.model.minify;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Date;

// Short field names; each maps to the field of Outer named in its comment.
public class OuterMinify {
    /**
     * Null means no position, and Outer.copy then sets positionModel to null instead of building
     * an Inner.
     */
    @Nullable
    public InnerMinify l;  // positionModel

    /**
     * Starts as an empty string but is public and nullable, so a null here passes straight into
     * Outer.id.
     */
    @Nullable
    public String c = "";  // id

    public int d;  // elementIndex
    public int e;  // startCharOffset
    public int f;  // endCharOffset

    @Nullable
    public String g;  // snippet

    @Nullable
    public String h;  // content

    @Nullable
    public Date i;  // timestamp
    /**
     * Boxed, so a null flag passes unchanged to Outer.isDisabled.
     */
    public Boolean j;  // isDisabled
    @Nullable
    public Date k;  // createTimeStamp

    public void logI() {
        Log.i("Alex-I", "================================================");
        Log.i("Alex-I", "------------------------------------------------");
        if (this.l != null) {
            this.l.logI();
        }

        Log.i("Alex-I", "------------------------------------------------");
        Log.i("Alex-I", "OuterMinify.c = " + this.c);

        Log.i("Alex-I", "OuterMinify.d = " + this.d);
        Log.i("Alex-I", "OuterMinify.e = " + this.e);
        Log.i("Alex-I", "OuterMinify.f = " + this.f);
        Log.i("Alex-I", "OuterMinify.g = " + this.g);
        Log.i("Alex-I", "OuterMinify.h = " + this.h);

        Log.i("Alex-I", "OuterMinify.i = " + this.i);
        Log.i("Alex-I", "OuterMinify.j = " + this.j);
        Log.i("Alex-I", "OuterMinify.k = " + this.k);
        Log.i("Alex-I", "================================================");
    }
}
