/*
 * A plain log record with string fields for id, title, summary, detail and timestamp, plus a tag
 * fixed at construction. Each instance carries its own date formatter, and toString joins id,
 * title and timestamp through StringHelper.
 */
package app.model.account;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class LogEntry {
    public final String tag;
    public final @NonNull
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String id = "";
    public String title = "";
    public String summary = "";
    public String detail = "";
    public String timestamp = "";

    public LogEntry(String tag) {
        this.tag = tag;
    }

    @Override
    public @NonNull
    String toString() {
        return StringHelper.arrayToString(id, title, timestamp);
    }
}
