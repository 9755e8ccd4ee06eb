/*
 * One search hit: start and end positions, the snippet shown in the result list, and matchBefore.
 * Both strings start empty, so toString always has four parts to join.
 */
package app.reader;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

public class SearchResult {
    public int startPosition;
    public int endPosition;
    public @NonNull String snippet;
    public @NonNull String matchBefore = "";

    public String toString() {
        return StringHelper.arrayToString(startPosition, endPosition, matchBefore, snippet);
    }

    public SearchResult() {
        snippet = "";
    }
}
