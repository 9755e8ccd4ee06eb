/*
 * Combines jsoup evaluators into OR and AND groups that are themselves evaluators, so groups can
 * nest. Both subclasses keep their members in the shared children list but test only the first
 * count of them, so count must be refreshed after every change to the list. OrFilter matches when
 * any member matches and AndFilter only when every member does, and both stop at the first result
 * that decides the answer.
 */
package app.filter;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

abstract public class CompositeFilter extends Evaluator {
    /**
     * Number of children that matches looks at. Only updateCount sets it, so a filter added
     * straight to children is not tested until updateCount runs.
     */
    public int count;
    public final ArrayList<Evaluator> children;

    public CompositeFilter() {
        super();
        count = 0;
        children = new ArrayList();
    }

    public void updateCount() {
        count = children.size();
    }

    static public final class OrFilter extends CompositeFilter {
        public OrFilter(Evaluator... filters) {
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
        public boolean matches(Element parent, Element child)
        {
            int i;
            for(i = 0; i < count; ++i) {
                if(children.get(i).matches(parent, child)) {
                    return true;
                }
            }
            // An OrFilter with no members never matches.
            return false;
        }

        public void addFilter(Evaluator filter) {
            children.add(filter);
            // Refreshing count here is what lets the new filter take part in matches.
            updateCount();
        }

        @Override
        public String toString()
        {
            // Members are joined with a comma, while AndFilter joins its members with a space.
            return StringUtil.join(children, ", ");
        }

        /**
         * Starts with no members, so it matches nothing until addFilter is called.
         */
        public OrFilter() {
        }
    }

    static public final class AndFilter extends CompositeFilter {
        public AndFilter(Collection<Evaluator> filterList) {
            super();
            children.addAll(filterList);
            updateCount();
        }

        public AndFilter(Evaluator... filters) {
            this(Arrays.asList(filters));
        }

        @Override
        public boolean matches(Element parent, Element child)
        {
            int i;
            for(i = 0; i < count; ++i) {
                if(!children.get(i).matches(parent, child)) {
                    return false;
                }
            }
            // An AndFilter with no members matches every element.
            return true;
        }

        @Override
        public String toString()
        {
            return StringUtil.join(children, " ");
        }
    }
}
