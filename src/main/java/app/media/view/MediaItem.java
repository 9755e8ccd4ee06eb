/*
 * Builds one media entry from an XML DOM node. Child elements give the description, a type string
 * mapped to a small code, a page number, source and poster strings, and four percentage strings
 * that become fractions for size and placement. toString prints each field on its own line for
 * logging.
 */
package app.media.view;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class MediaItem {

    public String description = null;
    /**
     * Type codes are 0 for video, 1 for audio, 2 for widget, and -1 for any other or absent type
     * string. MediaListAdapter picks its row icon from these codes.
     */
    public int type = -1;
    public int page = -1;
    public float leftLocation = 0;
    public float topLocation = 0;
    public float width = 0;
    public float height = 0;

    public String src = null;
    public String poster = null;

	public MediaItem(@NonNull Node mediaItemNode) {
        description = AppUtils.getChildText(mediaItemNode, "description");

        String type = AppUtils.getChildText(mediaItemNode, "type");
        if("video".equals(type)) {
            this.type = 0;
        } else if("audio".equals(type)) {
            this.type = 1;
        } else if("widget".equals(type)) {
            this.type = 2;
        } else {
            this.type = -1;
        }

        // Integer.parseInt throws NumberFormatException when the page text is not a plain integer,
        // so a malformed entry stops construction.
        page = Integer.parseInt(AppUtils.getChildText(mediaItemNode, "page"));
        src = AppUtils.getChildText(mediaItemNode, "src");
        poster = AppUtils.getChildText(mediaItemNode, "poster");

        width = parsePercent(AppUtils.getChildText(mediaItemNode, "width"));
        height = parsePercent(AppUtils.getChildText(mediaItemNode, "height"));
        topLocation = parsePercent(AppUtils.getChildText(mediaItemNode, "top_location"));
        leftLocation = parsePercent(AppUtils.getChildText(mediaItemNode, "left_location"));
	}

    /**
     * Removes every percent sign and divides by 100, so "25%" becomes 0.25f and "150" becomes
     * 1.5f. Text that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public final float parsePercent(String in) {
        float f = Float.parseFloat(in.replace("%", ""));
        return f / 100;
    }

    @Override
    @NonNull
    public String toString() {
        List<String> s = new ArrayList<>();

        s.add(AppUtils.formatLogMessage("title", description));
        s.add(AppUtils.formatLogMessage("src", src));
        s.add(AppUtils.formatLogMessage("poster", poster));

        s.add(AppUtils.formatLogMessage("type", type));
        s.add(AppUtils.formatLogMessage("page", page));
        s.add(AppUtils.formatLogMessage("width", width));
        s.add(AppUtils.formatLogMessage("height", height));
        s.add(AppUtils.formatLogMessage("top", topLocation));
        s.add(AppUtils.formatLogMessage("left", leftLocation));

        return StringUtils.join(s, StringUtils.LF);
    }
}
