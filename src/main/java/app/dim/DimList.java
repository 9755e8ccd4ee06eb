/*
 * ArrayList whose behaviour is chosen by kind, fixed at construction. KIND_REG_ONLY lists refuse
 * add(), and KIND_ITEMS lists hold jsoup Elements. For KIND_ITEMS, clone() copies each element and
 * toString() renders the HTML. Every other kind falls back to plain ArrayList behaviour.
 */
package app.dim;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class DimList extends ArrayList {

    // items are registered elsewhere; add() is refused
    private static final int KIND_REG_ONLY = 0;
    // holds Element entries
    private static final int KIND_ITEMS = 4;

    public final int kind;

    /**
     * Only kind is stored from these arguments.
     */
    public DimList(int kind, Object focus) {
        this.kind = kind;
    }

    /**
     * The sized and copying constructors always produce KIND_ITEMS lists.
     */
    public DimList(int size) { super(size); kind = KIND_ITEMS; }

    public DimList(List src) { super(src); kind = KIND_ITEMS; }

    @Override
    public boolean add(Object o) {
        switch (kind) {
            case KIND_REG_ONLY:
                Log.e("AppLog-E", "DimList.add(): use reg().");
                // The refusal is logged and false is returned, so the list is left unchanged.
                return false;
            default:
                return super.add(o);
        }
    }

    @Override
    public Object clone() {
        switch (kind) {
            case KIND_ITEMS:
                // Deep copy: every entry must be an Element, or the cast throws ClassCastException.
                DimList list = new DimList(size());
                for (Object d: this) {
                    list.add(((Element) d).clone());
                }
                return list;
            default:
                return super.clone();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case KIND_ITEMS:
                StringBuilder builder = new StringBuilder();
                for (Object d: this) {
                    Node text = (Element) d;
                    // Newlines go only between entries, so two elements give "<p>a</p>\n<p>b</p>"
                    // with no trailing newline.
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }
                    builder.append(text.outerHtml());
                }
                return builder.toString();
            default:
                return super.toString();
        }
    }
}
