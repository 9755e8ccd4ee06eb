/*
 * Builds page-name strings for reading-app screens and sends Google Analytics event and
 * screen-view hits through one shared Tracker. fillTemplate and buildBookPath fill bracketed
 * placeholders, and sendEvent2 passes a value of 0 to sendEventWithValue. Both send methods share
 * the static tracker and disabled flag. They return early unless the app type is APP_TYPE_2B and
 * disabled is false, and since disabled starts true, nothing is sent until other code clears it.
 */
package app.analytics;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.books.UrlTemplate;
import app.model.BookInfo;
import app.util3.AppContext;

/**
 * 實作 Google Analytics 追蹤事件。
 */
@Deprecated
public class AnalyticsTracker {
    /**
     * Created on the first send by whichever send method runs first, then reused by both; being
     * public and static, it is shared with every caller.
     */
    public static Tracker tracker;
    /**
     * Starts true, so both send methods stop after their app-type check until this is set false.
     */
    public static boolean disabled = true;

    /**
     * 填入書單的資訊。
     */
    public static String fillTemplate(@NonNull String template, @NonNull BookInfo bookInfo, @NonNull String sortType) {
        String lib_Name = bookInfo.getLibName();
        // Only [libName] and [sortName] are replaced here; any other placeholder in the template
        // is left as is.
        template = template.replace("[libName]", lib_Name);

        String sort_Name = "書籍";
        // "M" maps to 雜誌 and "N" to 報紙; "B" and any other code, such as "X", keep the default 書籍.
        switch (sortType) {
            case "M":
                sort_Name = "雜誌";
                break;

            case "N":
                sort_Name = "報紙";
                break;

            case "B":
                sort_Name = "書籍";
                break;
        }
        template = template.replace("[sortName]", sort_Name);
        return template;
    }

    /**
     * 建構書籍頁面路徑。
     */
    public static String buildBookPath(@NonNull BookInfo bookInfo, String sortName, String cateName, String subCateName, String bookName) {
        final String pageFormat = "[libName]/書城/[sortName]/出版品/[cateName]/[subCateName]/[bookName]";
        String pageName = UrlTemplate.buildUrl(pageFormat, bookInfo, sortName, "[cateName]", cateName, "[subCateName]", subCateName);
        // [bookName] is filled after buildUrl has handled the other placeholders; a null bookName
        // makes String.replace throw NullPointerException.
        pageName = pageName.replace("[bookName]", bookName);
        return pageName;
    }

    /**
     * 在 Google Analytics 中送出事件（值為 0）。
     */
    public static void sendEvent2(@NonNull AppContext appContext, String p, String category, String action, String label) {
        long value = 0L;

        sendEventWithValue(appContext, p, category, action, label, value);
    }

    /**
     * 在 Google Analytics 中送出事件。
     */
    public static void sendEventWithValue(@NonNull AppContext appContext, String p, String category, String action, String label, long value) {
        // 只有 2B 類型的 App 才送出
        if (appContext.getAppType() != AppContext.APP_TYPE_2B) {
            // The app-type check runs before the disabled check, so this error is logged for
            // non-2B apps even while tracking is disabled.
            Log.e("Dev-E", "sendEvent(): app.getAppType() != AbsApp.APP_TYPE_2B (" + p + ", " + category + ", " + action + ", " + label + ")");
            return;
        }
        if (disabled) {
            return;
        }

        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-0");
        }
        // These settings are reapplied on every send, and the screen name stays on the shared
        // tracker for later hits.
        tracker.setScreenName(p);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build()
        );
    }

    /**
     * 在 Google Analytics PAGE VIEW 中送出網頁元素。
     */
    public static void sendPageView2(@NonNull AppContext appContext, @NonNull String pageName) {
        // 只有 2B 類型的 App 才送出
        if (appContext.getAppType() != AppContext.APP_TYPE_2B) {
            Log.e("Dev-E", "sendPageView(): app.getAppType() != AbsApp.APP_TYPE_2B (" + pageName + ")");
            return;
        }
        if (disabled) {
            return;
        }

        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-0");
        }

        tracker.setScreenName(pageName);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(false);
        tracker.enableAdvertisingIdCollection(true);
        // The hit carries no screen name of its own; it uses the one set on the tracker just
        // above.
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

        tracker.send(screenViewBuilder.build());
    }
}
