/*
 * Holds a shelf book as up to two lendable files, one EPUB and one UDF, and picks between them.
 * The two-argument constructor keeps each argument only if its formatType matches its slot, and
 * throws when neither is kept, so such instances always hold at least one file. Callers then pick
 * a file either by format preference alone (getAvailableFile) or by download state for an app type
 * and account (findFile), and both try EPUB first.
 */
package com.galmebex.readlib.v3.model.shelf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.account.AccountInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import error.ErrorInfo;

import app.library2.LibraryData;

import app.model3.Book;

/**
 * 書櫃的資料模型
 *
 * 一本書可以有 epub 檔與 udf 檔, 至少要有其中之一.
 */
public abstract class AbsShelfBook<F extends Book> implements Serializable {

    /** epub 的檔案, formatType 必需是 "EPUB_MOBILE" */
    @Nullable
    public F epubFile;

    /** udf 的檔案, formatType 必需是 "UDF" */
    @Nullable
    public F udfFile;

    // -----------------------------------------------------------------------------
    public AbsShelfBook() {
        // nothing to do
    }

    /**
     * Order matters: file1 is tested only against "EPUB_MOBILE" and file2 only against "UDF", so a
     * UDF passed as file1 is dropped. Each non-null argument is cast to LibraryData.LendFormat, so
     * any other Book type throws ClassCastException.
     */
    public AbsShelfBook(@Nullable F file1, @Nullable F file2)
            throws SetShelfBookException {

        if (file1 != null && ((LibraryData.LendFormat) file1).formatType.equals("EPUB_MOBILE")) {
            this.epubFile = file1;
        }

        if (file2 != null && ((LibraryData.LendFormat) file2).formatType.equals("UDF")) {
            this.udfFile = file2;
        }

        if (epubFile == null && udfFile == null) {
            throw new SetShelfBookException(
                    "AbsShelfBook(): mFileEpub == null && mFileEpub == null",
                    null);
        }
    }

    // -----------------------------------------------------------------------------

    public static class SetShelfBookException extends Exception {

        public SetShelfBookException(String message, ErrorInfo info) {
            super(message);
        }
    }

    // -----------------------------------------------------------------------------

    /** The shelf book as JSON: the item id of each file it holds. */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // A missing file leaves its key out, so an instance from the no-argument constructor with
        // no files gives an empty object.
        if (epubFile != null) json.put("epubFile", ((LibraryData.LendFormat) epubFile).getItemIdString());
        if (udfFile != null) json.put("udfFile", ((LibraryData.LendFormat) udfFile).getItemIdString());
        return json;
    }

    // -----------------------------------------------------------------------------

    /**
     * 取得可用的檔案, 優先使用 epub 檔, 沒有時使用 udf 檔.
     */
    @NonNull
    public F getAvailableFile() {

        // A null return can only come from an instance with no files, which the two-argument
        // constructor rules out.
        if (this.epubFile != null)
            return this.epubFile;

        return this.udfFile;
    }

    /**
     * 取得符合 appType 與會員的檔案, 優先檢查 epub 檔.
     * 都不符合時回傳 null.
     */
    @Nullable
    public F findFile(int appType, @NonNull AccountInfo account) {

        if (epubFile != null && ((LibraryData.LendFormat) epubFile).isDownloaded2(appType, account))
            return epubFile;

        if (udfFile != null && ((LibraryData.LendFormat) udfFile).isDownloaded2(appType, account))
            return udfFile;

        // ---------------------------------------------------------------------

        return null;
    }

    public boolean hasBothFiles() {
        return this.epubFile != null && this.udfFile != null;
    }
}
