/*
 * Holds one synced record: an id, an element index with start and end character offsets, snippet
 * and content text, two dates, a disabled flag and an optional nested Inner position. The
 * constructor delegates to copy, which maps each one-letter field of OuterMinify onto its named
 * field here and rebuilds the nested position. logI prints the nested position before the record's
 * own fields.
 */
package com.galmebex.readlib.backup.v2sync.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.backup.v2sync.model.minify.OuterMinify;

import java.util.Date;

public class Outer {
    /**
     * The empty default is always overwritten by copy during construction, so the id can still be
     * null when the minified id was null.
     */
    @Nullable
    public String id = "";

    public int elementIndex;
    public int startCharOffset;
    public int endCharOffset;
    @Nullable
    public String snippet;

    @Nullable
    public String content;

    @Nullable
    public Inner positionModel;

    @Nullable
    public Date timestamp;
    /**
     * Boxed, so it can be null when the minified flag was absent.
     */
    public Boolean isDisabled;
    @Nullable
    public Date createTimeStamp;

    public Outer(@NonNull OuterMinify minify) {
        copy(minify);
    }

    public void logI() {
        Log.i("Alex-I", "================================================");
        Log.i("Alex-I", "------------------------------------------------");
        if (this.positionModel != null) {
            this.positionModel.logI();
        }

        Log.i("Alex-I", "------------------------------------------------");
        Log.i("Alex-I", "Outer.id " + this.id);

        Log.i("Alex-I", "Outer.elementIndex = " + this.elementIndex);
        Log.i("Alex-I", "Outer.startCharOffset = " + this.startCharOffset);
        Log.i("Alex-I", "Outer.endCharOffset = " + this.endCharOffset);
        Log.i("Alex-I", "Outer.snippet = " + this.snippet);
        Log.i("Alex-I", "Outer.content = " + this.content);

        Log.i("Alex-I", "Outer.timestamp = " + this.timestamp);
        Log.i("Alex-I", "Outer.isDisabled = " + this.isDisabled);
        Log.i("Alex-I", "Outer.createTimeStamp = " + this.createTimeStamp);
        Log.i("Alex-I", "================================================");
    }

    public void copy(@NonNull OuterMinify minify) {
        // A null minified position clears positionModel. Otherwise a fresh Inner is built each
        // time, so no two Outer objects share a position instance.
        if (minify.l == null) {
            this.positionModel = null;
        } else {
            this.positionModel = new Inner();
            this.positionModel.copy(minify.l);
        }

        this.id = minify.c;
        this.elementIndex = minify.d;
        this.startCharOffset = minify.e;
        this.endCharOffset = minify.f;
        this.snippet = minify.g;

        this.content = minify.h;

        // The Date objects are assigned by reference, so later changes to the minified dates show
        // through here.
        this.timestamp = minify.i;
        this.isDisabled = minify.j;
        this.createTimeStamp = minify.k;
    }
}
