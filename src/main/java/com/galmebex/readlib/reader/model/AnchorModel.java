/*
 * Holds one serializable entry as mutable fields: ids, a type, an element index, start and end
 * character offsets, a snippet, content, an optional timestamp and a disabled flag. Most fields
 * are public and can be set directly as well as through the setters. The offsets start at -1, and
 * both getDate and toString turn a null timestamp into an empty date string.
 */
package com.galmebex.readlib.reader.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnchorModel implements Serializable {
    /**
     * A fixed version id lets Java serialization read stored instances back while the field layout
     * stays compatible; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -1682601135405292789L;

    public String sid = null;
    public String type = null;
    public String id = "";
    /**
     * elementIndex is read only by toString, and neither it nor endCharOffset has a setter in this
     * class.
     */
    private int elementIndex = -1;
    public int startCharOffset = -1;
    private int endCharOffset = -1;
    public String snippet = null;
    public String content = null;
    public @Nullable Date timestamp = null;
    public boolean isDisabled = false;

    public String getContent() {
        return content;
    }

    public String getDate() {
        if (timestamp == null) {
            return "";
        }
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
        // uses the default locale and time zone and shows the time to the second.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return ft.format(timestamp);
    }

    public int getEndCharOffset() {
        return endCharOffset;
    }

    public String getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getStartCharOffset() {
        return startCharOffset;
    }

    @Nullable
    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Every call writes an info log line, so any string concatenation or logging of this
        // object also produces log output.
        Log.i("Alan-I", "AnchorModel.toString(): toString() was called.");


        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

        String temp = "";
        if (timestamp != null) {
            temp = ft.format(timestamp);
        }

        // The result starts with a newline and puts each field on its own line. The date includes
        // milliseconds, and null strings print as "null".
        String strRslt = String.format("\nsid=> %s\nid => %s\nidx => %d\nstart => %d\nend => %d\n" +
                        "snippet => %s\ncontent => %s\ndate => %s\ndisabled => %b\n", sid, id, elementIndex,
                startCharOffset, endCharOffset, snippet, content, temp, isDisabled);

        return strRslt;
    }

}
