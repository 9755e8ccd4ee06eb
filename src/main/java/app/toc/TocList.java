/*
 * Builds a tree of TocNode entries by recursion: each parse call turns one level of source
 * elements into nodes at the given level, fills each node's children by calling itself on the
 * nested elements with level + 1, and adds a node only when isValid holds. A node without a title
 * is therefore kept whenever any nested entry survived. parseNcx reads W3C DOM navPoint elements
 * and sets every node's id to url; parseNavHtml walks jsoup ol and li elements and sets the id
 * only for entries with a link.
 */
package app.toc;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

import org.w3c.dom.Element;

import org.jsoup.helper.Validate;


/**
 * This class represents a list of TOC nodes and provides methods to parse a hierarchical
 * TOC structure from either an NCX document or a navigation HTML document.
 * <p>
 * The class includes two parsing methods:
 * <ul>
 *   <li>{@link #parseNcx(String, int, TocList)}: Parses the TOC from NCX navPoint elements.</li>
 *   <li>{@link #parseNavHtml(String, int, Elements)}: Parses the TOC from li/ol elements of a navigation document.</li>
 * </ul>
 */
public class TocList extends ArrayList<TocEntry> {
    public TocList(int mode) {
        super();
    }

    /**
     * Each navPoint yields an href from its content element's src and a title from navLabel/text,
     * each left empty when missing; nested navPoint children are parsed before the validity check.
     */
    public void parseNcx(@NonNull String url,
                         int level,
                         @NonNull List<Element> navPointList) {
        // the list holds the navPoint elements found by BookContext.getChildElements()
        for (Element navPointEle : navPointList) {
            TocNode child = new TocNode(level);
            child.id = url;

            String href = "";
            Element contentEle = BookContext.getChildElement(navPointEle, "content");
            if (contentEle != null) {
                // The DOM getAttribute yields an empty string when src is absent.
                href = contentEle.getAttribute("src");
            }
            child.href = href;

            String title = "";
            Element navLabelEle = BookContext.getChildElement(navPointEle, "navLabel");
            if (navLabelEle != null) {
                Element textEle = BookContext.getChildElement(navLabelEle, "text");
                if (textEle != null) {
                    title = textEle.getTextContent();
                }
            }
            child.title = title;

            child.children.parseNcx(url, level + 1, BookContext.getChildElements(navPointEle, "navPoint"));

            if (child.isValid()) {
                this.add(child);
            }
        }
    }

    /**
     * navPointList holds ol elements, and each of their direct li children becomes a node. Its
     * title and href come from the li's first direct a child; without one, the title joins the
     * text of the li's direct non-ol children with single spaces, and href and id stay empty.
     */
    public void parseNavHtml(@NonNull String url,
                             int level,
                             @NonNull Elements navPointList) {
        for (org.jsoup.nodes.Element liItem : navPointList) {
            Elements liItems = BookContext.selectChildren(liItem, "li");

            for (org.jsoup.nodes.Element childItem : liItems) {
                TocNode child = new TocNode(level);

                String selector;
                selector = ">a";
                Validate.notEmpty(selector);
                // The leading '>' makes the evaluator match only a elements whose parent is
                // childItem, so an a nested inside a span does not count.
                Evaluator matcher = QueryParser.parse(selector);

                // depth-first walk below childItem that stops at the first matching element
                org.jsoup.nodes.Element search = null;
                org.jsoup.nodes.Node node = childItem;
                int depth = 0;
                // The walk descends to a first child when there is one, otherwise climbs until a
                // node has a next sibling, and ends on the first match or on returning to
                // childItem.
                while (node != null) {
                    int tailResult = 1;
                    int result;
                    if (node instanceof org.jsoup.nodes.Element) {
                        org.jsoup.nodes.Element element = (org.jsoup.nodes.Element) node;
                        if (matcher.matches(childItem, element)) {
                            search = element;
                            result = 5;
                        } else {
                            result = 1;
                        }
                    } else {
                        result = 1;
                    }
                    if (result == 5) {
                        break;
                    }
                    if (result == 1 && node.childNodeSize() > 0) {
                        node = node.childNode(0);
                        depth++;
                        continue;
                    }
                    while (node.nextSibling() == null && depth > 0) {
                        if (result == 1 || result == 2) {
                            result = 1;
                        }
                        org.jsoup.nodes.Node parent = node.parent();
                        depth--;
                        if (result == 4) {
                            node.remove();
                        }
                        node = parent;
                        result = 1;
                    }
                    if (result != 1 && result != 2) {
                        tailResult = result;
                    }
                    // Back at childItem means the whole subtree was visited without a match, so
                    // search stays null; an li with no children ends here on the first pass.
                    if (node == childItem) {
                        break;
                    }
                    org.jsoup.nodes.Node next = node.nextSibling();
                    if (tailResult == 4) {
                        node.remove();
                    }
                    node = next;
                }

                if (search != null) {
                    child.id = url;
                    child.href = search.attr("href");
                    child.title = search.text();
                } else {
                    // The replace gives the selector ">:not(ol)". Example:
                    // <li><span>Part</span><span>One</span><ol>…</ol></li> gets the title "Part
                    // One".
                    Elements spans = childItem.select(">:not([tagName])".replace("[tagName]", "ol"));

                    if (spans.size() > 0) {
                        StringBuilder builder = new StringBuilder();

                        for (org.jsoup.nodes.Element value : spans) {
                            if (builder.length() != 0) builder.append(" ");
                            builder.append(value.text());
                        }

                        child.title = builder.toString();
                    }
                }

                // Only direct ol children of the li supply its sub-entries.
                Elements subrs = BookContext.selectChildren(childItem, "ol");

                child.children.parseNavHtml(url, level + 1, subrs);

                if (child.isValid()) {
                    this.add(child);
                }
            }
        }
    }
}
