/*
 * Dictionary lookup panel inside the EPUB reader. The user types a word, and the search button
 * loads that word's dictionary page into a WebView that is created here and never added to any
 * layout. When the page finishes loading, a script sends the document HTML back through a
 * JavaScript bridge. The bridge clears the result views on the UI thread, then either shows an
 * input-error snackbar or cuts the JSON text out of the HTML and posts a DictionaryUpdater to fill
 * the views. The back button only hides the panel.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.common.ContextUtils;
import app.ui2.UtilityKt;
import app.util3.AppUtils;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;

public class DictionaryPanel {
    //---------------------------------------------------------------------------------------------
    // EpubAct
    @NonNull public final EpubAct reader;

    @NonNull public final View view;

    @NonNull public final ImageButton searchButton;

    @NonNull public final EditText keyInput;

    @NonNull public final TextView wordView;

    @NonNull public final TextView definitionView;

    @NonNull public final TextView bopomofoView;

    @NonNull public final TextView bopomofo2View;

    @NonNull public final TextView synonymsView;

    @NonNull public final TextView antonymsView;

    @NonNull public final TextView exampleView;


    @SuppressLint("SetJavaScriptEnabled")
    public DictionaryPanel(@NonNull EpubAct anEpubAct, View aDictionaryView) {
        this.reader = anEpubAct;
        this.view = aDictionaryView;

        //=========================================================================================
        View btnBack = aDictionaryView.findViewById(R.id.dictionary_ib_back);
        // Hiding uses GONE, so the panel gives up its layout space; a tap while the panel is not
        // shown does nothing.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictionaryPanel dictionaryPanel = DictionaryPanel.this;
                if (dictionaryPanel.view.isShown()) {
                    dictionaryPanel.view.setVisibility(View.GONE);
                }
            }
        });

        //=========================================================================================
        final WebView moeWebView = new WebView(this.reader);
        // This WebView is reached only through the listeners below, which load pages into it; it
        // acts as a hidden fetcher, not as something the user sees.
        WebSettings webSettings = moeWebView.getSettings();
        // JavaScript must be enabled for the javascript: URL below to run and for the HTMLOUT
        // bridge to receive its calls.
        webSettings.setJavaScriptEnabled(true);
        moeWebView.addJavascriptInterface(new DictionaryJsBridge(), "HTMLOUT");
        moeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every onPageFinished runs a script that wraps the html element's inner HTML in
                // head tags and passes it to processHTML, so each finished load ends in one bridge
                // call.
                moeWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

        //=========================================================================================
        this.searchButton = (ImageButton) aDictionaryView.findViewById(R.id.dictionary_ib_search);
        // The listener reads keyInput only when clicked, so assigning that field after this point
        // in the constructor is fine.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the user gets an alert and nothing is loaded.
                if (AppUtils.isNetworkConnected(DictionaryPanel.this.reader)) {
                    // An empty key is ignored with no load and no message; any other text is
                    // appended, as typed and without encoding, to the dictionary URL.
                    if (DictionaryPanel.this.keyInput.getText().toString().length() > 0) {
                        moeWebView.loadUrl(
                            "https://www.moedict.tw/uni/" +
                            DictionaryPanel.this.keyInput.getText().toString()
                        );
                    }
                }
                else {
                    ContextUtils.showAlert(
                        DictionaryPanel.this.reader,
                        DictionaryPanel.this.reader.getStringFormatted(R.string.internet_connection),
                        null
                    );
                }
            }
        });

        //=========================================================================================
        this.keyInput = (EditText) aDictionaryView.findViewById(R.id.dictionary_et_key);
        this.keyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Done action or an Enter key event takes the same path as tapping
                // search, including the network and empty-key checks.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    DictionaryPanel.this.searchButton.performClick();
                }
                // Returning false leaves the action unconsumed, so the TextView still runs its own
                // default handling.
                return false;
            }
        });

        //=========================================================================================
        AppUtils.hideKeyboard(anEpubAct, this.keyInput);

        //=========================================================================================
        this.wordView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv_word);
        // The five numbered views map in order to bopomofo, second bopomofo, synonyms, antonyms
        // and example; DictionaryUpdater fills them by these field names.
        this.definitionView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv_des);
        this.bopomofoView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv1);
        this.bopomofo2View = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv2);
        this.synonymsView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv3);
        this.antonymsView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv4);
        this.exampleView = (TextView) aDictionaryView.findViewById(R.id.dictionary_tv5);
    }


    //---------------------------------------------------------------------------------------------
    // DictionaryJsBridge
    @SuppressWarnings("unused")
    public class DictionaryJsBridge {
        // The enclosing panel, for the UI updater.
        public final DictionaryPanel panel = DictionaryPanel.this;

        /**
         * The WebView calls this method on a background thread rather than the UI thread, which is
         * why view changes go through runOnUiThread.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // This clearing runnable is posted before any DictionaryUpdater from the same call, so
            // old results are wiped first and a failed lookup leaves the views empty.
            DictionaryPanel.this.reader.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DictionaryPanel.this.wordView.setText("");
                    DictionaryPanel.this.definitionView.setText("");
                    DictionaryPanel.this.bopomofoView.setText("");
                    DictionaryPanel.this.bopomofo2View.setText("");
                    DictionaryPanel.this.synonymsView.setText("");
                    DictionaryPanel.this.antonymsView.setText("");
                    DictionaryPanel.this.exampleView.setText("");
                }
            });

            // A page containing the quoted text "404" counts as a failed lookup: only the error
            // snackbar is shown and the views stay cleared.
            if (html.contains("\"404\"")) {
                UtilityKt.showSnackbarMsg(DictionaryPanel.this.reader,
                        DictionaryPanel.this.reader.getMainLayout(),
                        DictionaryPanel.this.reader.getStringFormatted(R.string.input_error_and_retry),
                        R.drawable.icon_remind_notice);
            } else {
                // Both markers must be present; if either is missing nothing more happens, and the
                // views stay empty with no message.
                if (html.contains("\">\t") && html.contains("</pre>")) {
                    // Extract the JSON text between the markers
                    String extract = html.substring(html.indexOf("\">\t") + 3, html.indexOf("</pre>"));
                    // The +3 in the substring start skips the marker's quote, angle bracket and
                    // tab, so for a page holding ...">\t{"title":"x"}</pre> the updater receives
                    // just {"title":"x"}, which it parses later on the UI thread.
                    DictionaryPanel.this.reader.runOnUiThread(new DictionaryUpdater(this, extract));
                }
            }
        }
    }
}
