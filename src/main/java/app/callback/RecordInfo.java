/*
 * Holds one record's kind, score, count, summary and title as public fields; toString passes kind,
 * title, count and summary to StringHelper.arrayToString, leaving score out.
 */
package app.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.StringHelper;

/**
 * 描述一筆資料。
 */
public class RecordInfo {
    public int kind;
    public double score;
    public int count;
    @Nullable
    public String summary;
    @Nullable
    public String title;

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(
                kind, title, count, summary
        );

    }
}
