/*
 * Fills a path template through AnalyticsTracker.fillTemplate, then replaces two more placeholders
 * with given values, first pair first.
 */
package app.books;

import app.analytics.AnalyticsTracker;
import app.model.BookInfo;

public final class UrlTemplate {

    public static String buildUrl(String urlTmpl, BookInfo bookInfo, String sortName, String cateName1, String cateValue1, String cateName2, String cateValue2) {
        return AnalyticsTracker.fillTemplate(urlTmpl, bookInfo, sortName).replace(cateName1, cateValue1).replace(cateName2, cateValue2);
    }
}
