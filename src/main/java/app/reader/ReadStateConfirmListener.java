/*
 * Confirm handler that finds the sync record with the given key in the activity's syncCtl.lights
 * list. It removes the record's span at locId from the web view page through the JavaScript
 * interface, then marks the record disabled. When no record has that key, nothing happens.
 */
package app.reader;

import android.content.DialogInterface;

import com.galmebex.readlib.reader.epub.EpubAct;

import java.util.Date;

import app.callback.JsInterface;
import app.sync.model.PageSyncList;
import app.sync.model.PageSyncRecord;
import app.sync2.SyncRecord;
import app.video.UdnWebView;

public class ReadStateConfirmListener implements DialogInterface.OnClickListener {
    public final String key;
    public final UdnWebView webView;
    public final EpubAct activity;

    public ReadStateConfirmListener(EpubAct activity, String key, UdnWebView webView) {
        this.activity = activity;
        this.key = key;
        this.webView = webView;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        SyncRecord record = ((PageSyncList) activity.syncCtl.lights).findById(key);
        if (record != null) {
            JsInterface jsIf = webView.getJsInterface();
            // If the page has no JavaScript interface, the span is left in place, but the record
            // is still disabled.
            if (jsIf != null) {
                jsIf.removeSpan2(record.locId);
            }

            Date timestamp = new Date();
            // The timestamp changes only when the record changes state, so confirming again keeps
            // the first time.
            if (!record.mDisabled) {
                record.mDisabled = true;
                record.setTimestamp(timestamp);
            }
        }
    }
}
