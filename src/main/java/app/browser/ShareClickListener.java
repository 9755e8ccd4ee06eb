/*
 * Click handler that shares the page currently open in the in-app browser. On each click it asks
 * the package manager which activities accept a plain-text ACTION_SEND. It builds one explicit
 * intent for each of those activities, carrying the page URL and title, and opens a chooser
 * limited to those apps. Mail apps get the URL as HTML-parsed text, and every other app gets the
 * raw URL string.
 */
package app.browser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareClickListener implements View.OnClickListener { // 分享


    public final InAppBrowserActivity browser;

    public ShareClickListener(InAppBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {

        List<Intent> targetShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The query uses a generic text/plain send intent, so the list holds every app able to
        // receive shared text. Flag 0 means no filtering by match flags.
        List<ResolveInfo> resInfos = browser.getPackageManager().queryIntentActivities(shareIntent, 0);

        // Both values come from the same getUrl call. They differ only in how each branch below
        // puts them into EXTRA_TEXT.
        String shareUrl = browser.webView.getUrl();
        String shareUrlForAll = browser.webView.getUrl();
        if (!resInfos.isEmpty()) {

            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;

                // A package counts as a mail client if it is exactly "com.google.android.gm" or
                // its name contains "mail" anywhere, so any package name with that substring takes
                // this branch.
                if (TextUtils.equals(packageName, "com.google.android.gm") || packageName.contains("mail")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Html.fromHtml turns the URL into a Spanned, so HTML entities such as "&amp;"
                    // are decoded before a mail app receives the text.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareUrl));
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, browser.webView.getTitle());
                    intent.setPackage(packageName);

                    targetShareIntents.add(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrlForAll);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, browser.webView.getTitle());
                    intent.setPackage(packageName);

                    targetShareIntents.add(intent);
                }
            }
            if (!targetShareIntents.isEmpty()) {
                // The first collected intent becomes the chooser's main target, and the rest are
                // added as EXTRA_INITIAL_INTENTS. With three matching apps, one is the target and
                // two are extra entries. If nothing matched, no chooser is shown and the click
                // does nothing.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                browser.startActivity(chooserIntent);
            }
        }
    }
}
