package app.filter;

import app.helper.StringHelper;
import app.nodes.DimItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The matches loops run to count, not children.size(). Any change to children needs updateCount(),
 * or the new filters are ignored.
 */
abstract public class CompositeFilter extends Filter {
    public int count;
    public final ArrayList<Filter> children;

    public CompositeFilter() {
        super();
        count = 0;
        children = new ArrayList();
    }

    public void updateCount() {
        count = children.size();
    }

    /**
     * Matches when any child matches; with no children it never matches.
     */
    static public final class OrFilter extends CompositeFilter {
        public OrFilter(Filter... filters) {
            super();
            List filterList = Arrays.asList(filters);
            if (count > 1) {
                children.add(new AndFilter(filterList));
            } else {
                children.addAll(filterList);
            }
            updateCount();
        }

        @Override
        public boolean matches(DimItem parent, DimItem child)
        {
            int i;
            for(i = 0; i < count; ++i) {
                if(children.get(i).matches(parent, child)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * updateCount makes the added filter take part in matches.
         */
        public void addFilter(Filter filter) {
            children.add(filter);
            updateCount();
        }

        @Override
        public String toString()
        {
            return StringHelper.join(children, ", ");
        }

        public OrFilter() {
        }
    }

    /**
     * Matches only when every child matches; with no children it always matches.
     */
    static public final class AndFilter extends CompositeFilter {
        public AndFilter(Collection<Filter> filterList) {
            super();
            children.addAll(filterList);
            updateCount();
        }

        public AndFilter(Filter... filters) {
            // addAll copies the array view, so later changes to the array do not reach children.
            this(Arrays.asList(filters));
        }

        @Override
        public boolean matches(DimItem parent, DimItem child)
        {
            int i;
            for(i = 0; i < count; ++i) {
                if(!children.get(i).matches(parent, child)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString()
        {
            return StringHelper.join(children, " ");
        }
    }
}
