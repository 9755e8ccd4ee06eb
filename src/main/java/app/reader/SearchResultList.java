/*
 * Named ArrayList of SearchResult, used to hand over one search's hits.
 */
package app.reader;

import java.util.ArrayList;

public class SearchResultList extends ArrayList<SearchResult> {
}
