package app.toc;

import androidx.annotation.NonNull;

/**
 * This class represents a node in the hierarchical TOC (Table of Contents) structure.
 * <p>
 * Each `TocNode` holds its hierarchical level and its child nodes. It extends the `TocEntry`
 * class, inheriting its properties (e.g., title, href).
 */
public class TocNode extends TocEntry {
    public final int level;
    @NonNull
    public final TocList children;

    public TocNode(int level) {
        this.level = level;
        children = new TocList(0);
    }

    // Flattens this node and its children into the list, indenting the title by level.
    public void appendTo(@NonNull TocList appended) {
        int indent = this.level - 1;
        String format = new String(new char[indent >= 0 ? indent : 0]).replace("\u0000", "\u3000\u3000");
        StringBuilder builder = new StringBuilder(format);
        builder.append(this.title);
        appended.add(new TocEntry(this.id, builder.toString(), this.href));

        for (TocEntry child : children) {
            ((TocNode) child).appendTo(appended);
        }
    }

    public boolean isValid() {
        return !this.title.isEmpty() || !this.children.isEmpty();
    }
}
