/*
 * Bundles a parsed EPUB package with its table of contents and answers layout questions about the
 * book. Per-chapter rendition properties from the spine take precedence, and the book-wide
 * rendition values are the fallback. The static helpers find named child elements in a W3C DOM
 * tree for NCX parsing and select direct children in a jsoup tree for navigation HTML; TocList
 * uses both.
 */
package app.toc;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.epub2.EpubPackage;
import app.math.Pair;
import app.util4.StringHelper;

import epub.spine.ItemRef;

import org.jsoup.select.Elements;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class holds the context of a book, including the book metadata (`EpubPackage`) and the table of contents (`TocList`).
 * It provides helper methods for checking layout properties and for finding child elements.
 */
public class BookContext {
    @NonNull
    public final EpubPackage book;
    @NonNull
    public final TocList toc;

    public BookContext(@NonNull EpubPackage book,
                       @NonNull TocList toc) {
        this.book = book;
        this.toc = toc;
    }

    /**
     * Collects direct child elements whose node name matches, in document order, and returns an
     * empty list when none do.
     */
    @NonNull
    public static List<Element> getChildElements(@NonNull Node node,
                                                 @NonNull String name) {
        List<Element> ret = new ArrayList<>();

        // A null child list is treated the same as no children.
        NodeList navPoints = node.getChildNodes();
        if (navPoints != null) {
            for (int i = 0; i < navPoints.getLength(); i++) {
                Node childNode = navPoints.item(i);

                if (childNode instanceof Element) {
                    if (StringHelper.equalsWithCaseOption(childNode.getNodeName(), name, false)) {
                                                ret.add((Element) childNode);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first direct child whose node name matches and that is an element node, or null
     * when there is none; matching non-element nodes are skipped.
     */
    @Nullable
    public static Element getChildElement(@NonNull Node node,
                                          @NonNull String name) {
        Node child = null;

        Short hierarchy = Node.ELEMENT_NODE;

        NodeList nodes = node.getChildNodes();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node childNode = nodes.item(i);
                if (StringHelper.equalsWithCaseOption(childNode.getNodeName(), name, false)) {
                    if (hierarchy == null || childNode.getNodeType() == hierarchy) {
                        child = childNode;

                        break;
                    }
                }
            }
        }

        if (child instanceof Element) {
            return (Element) child;
        } else {
            return null;
        }
    }

    /**
     * The '>' prefix limits jsoup to direct children of parent; for example "li" becomes ">li", so
     * li elements nested deeper are not returned.
     */
    @NonNull
    public static Elements selectChildren(@NonNull org.jsoup.nodes.Element parent,
                                         String selector) {
        return parent.select(">" + selector);
    }

    /**
     * True only when the book-wide rendition layout is exactly "pre-paginated".
     */
    public boolean isPrePaginated() {
        return "pre-paginated".equals(book.rendition.layout);
    }

    /**
     * A chapter's own rendition:layout property decides when present; otherwise, including a null
     * chapter or a missing itemRef (both logged), the book-wide layout decides. Example: in a
     * reflowable book whose chapter 3 is marked pre-paginated, chapter 3 gives true and chapters
     * without the property give false.
     */
    public boolean isFixedChapter(@Nullable Integer chapter) {
        if (chapter != null) {
            ItemRef itemRef =
                    book.spine.itemRefs.getItemRef(chapter);
            if (itemRef != null) {
                Pair<String> pair =
                        itemRef.properties.findProperty("rendition:layout");
                if (pair != null) {
                    return "pre-paginated".equals(pair.second);
                }
            } else {
                Log.e("DevTag", "Epub.isFixChapter(): itemRef == null");
            }
        } else {
            Log.e("DevTag", "Epub.isFixChapter(): chapter == null");
        }

        return isPrePaginated();
    }

    /**
     * The chapter's own rendition:spread property, else the book's.
     */
    @NonNull
    public String getRendSpread(int chapter) {
        // Falls back to the book's value when the index has no itemRef or the itemRef lacks the
        // property.
        ItemRef itemRef = book.spine.itemRefs.getItemRef(chapter);
        if (itemRef != null) {
            Pair<String> pair = itemRef.properties.findProperty("rendition:spread");
            if (pair != null) {
                return pair.second;
            }
        }
        return book.rendition.spread;
    }

    public boolean hasTableOfContents() {
        return !toc.isEmpty();
    }

    /**
     * Whether the chapter's page count is known.
     */
    public boolean isPageReady(int chapter) {
        // A chapter index with no itemRef counts as not ready.
        ItemRef itemRef = book.spine.itemRefs.getItemRef(chapter);
        return itemRef != null && itemRef.hasPages();
    }

    public boolean isRtl() {
        // Exact, case-sensitive match on "rtl".
        return book.spine.pageProgressionDirection.equals("rtl");
    }

    public boolean isVersionOne() {
        // Exact match on the string "1.0.0".
        return book.rendition.version.equals("1.0.0");
    }
}
