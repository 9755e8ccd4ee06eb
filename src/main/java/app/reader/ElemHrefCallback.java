package app.reader;

import android.util.Log;
import android.webkit.ValueCallback;

import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;

/**
 * Turns a script result into a page number and flips the listener's web view to that page. The
 * owner argument is not kept.
 */
public class ElemHrefCallback implements ValueCallback<String> {
    //---------------------------------------------------------------------------------------------
    // Listener:
    public final UdnWebView listener;


    //---------------------------------------------------------------------------------------------
    public ElemHrefCallback(EpubAct owner, UdnWebView aListener) {
        this.listener = aListener;
    }


    @Override
    public void onReceiveValue(String page) {
        // The value stays -1 when parsing fails, so text that is not a number and negative pages
        // both take the error branch.
        int page2 = -1;

        try {
            page2 = Integer.parseInt(page);
        } catch (NumberFormatException e) {
        }

        if (page2 < 0) {
            Log.e("Kai-E", "prvOnClickElemHrefInFileHor.onReceiveValue(): Unexpected value <" + page + ">");
        }
        else {
            this.listener.flipToPage(page2);
        }
    }
}
