/*
 * Collects, during a tree walk, each DimItem node that the matcher accepts when paired with the
 * fixed target. Matches are appended to results in the order the walk enters them, and leaving a
 * node does nothing.
 */
package app.filter;

import app.dim.DimList;
import app.nodes.DimItem;
import app.nodes.DimText;

public class FilterVisitor implements TreeVisitor {
    public final DimItem target;
    public final DimList results;
    public final Filter matcher;

    public FilterVisitor(DimItem target, DimList results, Filter matcher) {
        super();
        this.target = target;
        this.results = results;
        this.matcher = matcher;
    }

    @Override
    public void onEnter(DimText node, int depth) {
        if(node instanceof DimItem && matcher.matches(target, (DimItem) node))
            results.add((DimItem)node);
    }

    @Override
    public void onLeave(DimText node, int depth) {
    }
}
