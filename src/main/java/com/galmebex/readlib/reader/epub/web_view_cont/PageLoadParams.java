/*
 * Decides whether a requested chapter is shown alone or together with its facing page, and
 * packages the answer as one or two chapter/anchor targets. compose first checks that the device
 * is in landscape and that the spread setting from getRendSpread allows two pages. If so, and the
 * chapter is fixed layout, its spread type picks the neighbouring reading-order chapter to pair
 * with, and checkCompItemRef vets that neighbour. A pair is always ordered left page first, and
 * only the requested chapter keeps its anchor.
 */
package com.galmebex.readlib.reader.epub.web_view_cont;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.epub.EpubBook;

import app.device.ScreenUtils;
import app.reader2.EpubLoadObserver;
import epub.spine.ItemRef;
import app.util4.StringHelper;

public class PageLoadParams {
    /**
     * Holds one chapter index to load plus an optional start position; compose gives the companion
     * page of a spread a null anchor.
     */
    public static class LoadTarget {
        public final int chapter;
        @Nullable
        public final EpubLoadObserver.StartPara anchor;

        public LoadTarget(final int argChapter, @Nullable final EpubLoadObserver.StartPara argAnchor) {
            chapter = argChapter;
            anchor = argAnchor;
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(chapter, anchor);
        }
    }

    @NonNull
    public final LoadTarget first;
    /**
     * Null when one page is shown; only the four-argument constructor sets it here, though the
     * field is public and mutable.
     */
    @Nullable
    public LoadTarget second;

    public PageLoadParams(final int argFirstChapter, @Nullable final EpubLoadObserver.StartPara argFirstAnchor) {
        first = new LoadTarget(argFirstChapter, argFirstAnchor);
    }

    public PageLoadParams(final int argFirstChapter, @Nullable final EpubLoadObserver.StartPara argFirstAnchor,
                          final int argSecondChapter, @Nullable final EpubLoadObserver.StartPara argSecondAnchor) {
        first = new LoadTarget(argFirstChapter, argFirstAnchor);
        second = new LoadTarget(argSecondChapter, argSecondAnchor);
    }

    /**
     * Accepts a companion chapter only if it is fixed layout, has an item reference and declares
     * exactly the expected spread type. Each failure path logs and returns false rather than
     * throwing.
     */
    public static boolean checkCompItemRef(@NonNull final EpubBook epubBook, final int compChapter, final int expPageSpread) {
        if (!epubBook.navigation.isFixedChapter(compChapter)) {
            Log.e("Alan-E", "prvCheckCompItemRef(): !epubCtl.getEpub().isFixChapter(compChapter)");
            Log.e("Alan-E", "prvCheckCompItemRef(): compChapter = " + compChapter);
            return false;
        }

        ItemRef compItemRef = epubBook.getItemRef(compChapter);
        if (compItemRef == null) {
            Log.e("Alan-E", "prvCheckCompItemRef(): compItemRef == null");
            Log.e("Alan-E", "prvCheckCompItemRef(): compChapter = " + compChapter);
            return false;
        }

        return compItemRef.properties.getSpreadType() == expPageSpread;
    }

    // In landscape spread mode a fixed-layout chapter is paired with its facing page.
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Nullable
    public static PageLoadParams compose(
            @NonNull final EpubBook epubBook,
            final int leftSpread, final int RightSpread,
            final int expChapter, @Nullable EpubLoadObserver.StartPara expAnchor) {

        boolean isIt;
        // Spreads are considered only in landscape; portrait always gives a single-page result
        // without looking up the item reference.
        if (!ScreenUtils.isLandscape(epubBook.act)) {
            isIt = false;
        } else {
            String rendSpread = epubBook.navigation.getRendSpread(expChapter);
            // none and portrait disable spreads, and both, auto and landscape enable them. Any
            // other string logs a warning and is treated as disabled.
            switch (rendSpread) {
                case "none":
                case "portrait":
                    isIt = false;
                    break;
                case "both":
                case "auto":
                case "landscape":
                    isIt = true;
                    break;
                default:
                    Log.w("Alan-W", "prvIsLandscapeRendSpreadMode(): Unexpected rendSpread [" + rendSpread + "]");
                    isIt = false;
                    break;
            }
        }


        if (!isIt)
            return new PageLoadParams(expChapter, expAnchor);

        // A missing item reference is the only case in which compose returns null, so callers must
        // handle a null result.
        ItemRef expItemRef = epubBook.getItemRef(expChapter);
        if (expItemRef == null) {
            Log.e("Alan-E", "prvComposeLoadPara(): expItemRef == null");
            Log.e("Alan-E", "prvComposeLoadPara(): expChapter = " + expChapter);
            return null;
        }

        // Reflowable chapters are never paired. The warning only flags spread types 1 or 2
        // declared on them, and the chapter still loads alone.
        if (!epubBook.navigation.isFixedChapter(expChapter)) {

            if (expItemRef.properties.getSpreadType() == 1 || expItemRef.properties.getSpreadType() == 2) {
                Log.w("Alan-W", "prvComposeLoadPara(): Reflowable has PAGE_SPREAD_LEFT/PAGE_SPREAD_RIGHT setting.");
                Log.w("Alan-W", "prvComposeLoadPara(): expChapter = " + expChapter);
                Log.w("Alan-W", "prvComposeLoadPara(): expItemRef.getPropList() = " + expItemRef.properties);
            }

            return new PageLoadParams(expChapter, expAnchor);
        }

        PageLoadParams params = null;
        // The do/while(false) block runs once and lets each failed pairing break straight to the
        // return with its single-page result.
        do {
            final int expPageSpread = expItemRef.properties.getSpreadType();

            // leftSpread is tested before RightSpread, so if both parameters are equal the chapter
            // is treated as a left page.
            if (expPageSpread == leftSpread) {
                Integer compChapter = epubBook.getItemRefList().nextReadingIndex(expChapter);
                // A missing neighbour, or one with the wrong type, falls back to the requested
                // chapter alone instead of failing.
                if (compChapter == null || !checkCompItemRef(epubBook, compChapter, RightSpread)) {
                    Log.e("Alan-E", "prvComposeLoadPara(): compChapter == null || !prvCheckCompItemRef(epubCtl, compChapter, pageSpread2)");
                    Log.e("Alan-E", "prvComposeLoadPara(): expChapter = " + expChapter);
                    Log.e("Alan-E", "prvComposeLoadPara(): compChapter = " + compChapter);

                    params = new PageLoadParams(expChapter, expAnchor);
                    break;
                }

                // Example: chapter 7 with the left spread type pairs with the next reading index,
                // say 8, if 8 is fixed and right-spread. This gives first (7, anchor) and second
                // (8, null).
                params = new PageLoadParams(expChapter, expAnchor, compChapter, null);
            } else if (expPageSpread == RightSpread) {
                // A right page looks backwards instead. Chapter 7 pairs with the previous reading
                // index, say 6, if it is fixed and left-spread, giving first (6, null) and second
                // (7, anchor), so the left page stays first.
                Integer compChapter = epubBook.getItemRefList().previousReadingIndex(expChapter);
                if (compChapter == null || !checkCompItemRef(epubBook, compChapter, leftSpread)) {
                    Log.w("Alan-W", "prvComposeLoadPara(): compChapter == null || !prvCheckCompItemRef(epubCtl, compChapter, pageSpread1)");
                    Log.w("Alan-W", "prvComposeLoadPara(): expChapter = " + expChapter);
                    Log.w("Alan-W", "prvComposeLoadPara(): compChapter = " + compChapter);

                    params = new PageLoadParams(expChapter, expAnchor);
                    break;
                }

                params = new PageLoadParams(compChapter, null, expChapter, expAnchor);
            } else {
                // Any other spread type loads the chapter alone.
                params = new PageLoadParams(expChapter, expAnchor);
            }
        } while (false);

        return params;
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(first, second);
    }
}
