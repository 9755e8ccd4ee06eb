package app.reader;

import android.util.Log;
import android.webkit.ValueCallback;

import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;

/**
 * Turns a script result into a page number and flips the web view to that page. The owner
 * argument is not kept.
 */
public class ElemHrefCallback implements ValueCallback<String> {
    //---------------------------------------------------------------------------------------------
    // webView:
    public final UdnWebView webView;


    //---------------------------------------------------------------------------------------------
    public ElemHrefCallback(EpubAct owner, UdnWebView aWebView) {
        this.webView = aWebView;
    }


    @Override
    public void onReceiveValue(String value) {
        // The value stays -1 when parsing fails, so text that is not a number and negative pages
        // both take the error branch.
        int page = -1;

        try {
            page = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }

        if (page < 0) {
            Log.e("Kai-E", "prvOnClickElemHrefInFileHor.onReceiveValue(): Unexpected value <" + value + ">");
        }
        else {
            this.webView.flipToPage(page);
        }
    }
}
