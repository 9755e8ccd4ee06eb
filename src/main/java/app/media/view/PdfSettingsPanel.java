/*
 * Builds the PDF reading-settings panel inside a given view and wires each control to its
 * listener: a brightness slider, remember-position and reading-direction switches, a block-read
 * row, and EPUB/PDF format buttons. The switch listeners write preferences immediately and update
 * the current half of a ToggleState, while saved keeps the value from setup or the last apply. A
 * tap on the cover calls applyPendingChanges. That call reopens the PDF if the direction changed,
 * hides the panel, sends tracking events for what changed, and makes saved match current.
 */
package app.media.view;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;

import app.analytics.AnalyticsTracker;
import app.model3.Book;
import app.ui2.DialogUtils;
import app.util3.AppContext;
import download.AsyncDownloadBook;
import download.BookSession;

public class PdfSettingsPanel {
    @NonNull
    public final AbsPdfActivity activity;
    public final View panelView;
    public View blockReadView;
    /**
     * Page saved by the show listeners when the panel opens. The seek bar returns to it after the
     * PDF is reopened.
     */
    public int savedPage = 0;
    /**
     * Set by the brightness slider, and cleared when the panel opens and again after tracking, so
     * at most one brightness event is sent per apply.
     */
    public boolean brightnessChanged;

    @NonNull
    public final ToggleState
            rememberPosState = new ToggleState(),
            readDirectionState = new ToggleState()
    ;

    /**
     * useBlockRead must not be null, because it is unboxed at the end of the constructor.
     */
    public PdfSettingsPanel(@NonNull AbsPdfActivity pdfReader, View view, @NonNull String direction, boolean defaultCanRtl, Boolean useBlockRead) {
        activity = pdfReader;
        panelView = view;

        // do nothing, since we don't want to be able to interact with view under this
        View panel = view.findViewById(R.id.pdf_setting_list);
        panel.setOnClickListener(null);

        // 在背景點擊時apply settings
        View cover = view.findViewById(R.id.pdf_setting_cover);
        cover.setOnClickListener(new PdfSettingsCoverListener(PdfSettingsPanel.this));

        // 亮度控制
        SeekBar seekBar = view.findViewById(R.id.pdf_setting_light_sb);
        // The progress is set before the listener is attached, so restoring the slider position
        // does not count as a brightness change.
        seekBar.setProgress(DialogUtils.getScreenBrightnessSeekBarValue(pdfReader));

        seekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(PdfSettingsPanel.this));

        // 記憶閱讀位置
        Switch sb = view.findViewById(R.id.pdf_setting_sw_position);
        AppContext app = pdfReader.app;
        SharedPreferences preferences = app.getPrefs();
        String pdfRememberBtn = "PDFsettingRememberPos";
        boolean rememberPos = preferences.getBoolean(pdfRememberBtn, true);

        // saved and current start out equal, so isChanged stays false until the user moves the
        // switch. The reading-direction state below works the same way.
        rememberPosState.saved = rememberPos;
        rememberPosState.current = rememberPos;
        sb.setChecked(rememberPos);
        sb.setOnCheckedChangeListener(new RememberPositionCheckListener(PdfSettingsPanel.this));

        //閱讀方向
        Switch sw = view.findViewById(R.id.pdf_setting_sw_readmode);
        boolean readDirection = app.isLeftToRight(direction, defaultCanRtl);
        readDirectionState.saved = readDirection;
        readDirectionState.current = readDirection;
        sw.setChecked(readDirection);
        sw.setOnCheckedChangeListener(new ReadDirectionCheckListener(PdfSettingsPanel.this, direction));

        //封鎖重複閱讀
        blockReadView = view.findViewById(R.id.pdf_setting_block_read);

        // 切換成EPUB
        view.findViewById(R.id.btnEpub).setOnClickListener(new EpubSwitchClickListener());

        // 切換成PDF(已經在PDF中)
        view.findViewById(R.id.btnPdf).setOnClickListener(new PdfButtonClickListener(PdfSettingsPanel.this));

        if (!useBlockRead) {
            blockReadView.setVisibility(View.GONE);
        }
    }

    public static void reportSetting(PdfSettingsPanel settingsPanel, String action, String label) {
        AbsPdfActivity pdfReader = settingsPanel.activity;
        AppContext appCtx = pdfReader.app;
        int appType = appCtx.getAppType();
        // Analytics are sent only for app type APP_TYPE_2B.
        if (appType == AppContext.APP_TYPE_2B) {
            AnalyticsTracker.sendEvent2(pdfReader.app, pdfReader.getScreenName(), "PDF閱讀", action, label);
        }
    }

    /**
     * The direction check must run while saved still differs from current, before the tracking
     * blocks below sync them; otherwise the PDF would not be reopened. When the panel is already
     * hidden, changes are still tracked and synced, but the PDF is not reopened.
     */
    public void applyPendingChanges() {
        if (panelView.isShown()) {
            if (ToggleState.isChanged(readDirectionState)) {
                activity.openPdf();
                activity.updateSeekBar(savedPage);
            }
            panelView.setVisibility(View.GONE);
        }

        if (brightnessChanged) {
            activity.trackEvent("pdf_setting_brightness");
            brightnessChanged = false;
        }

        if (ToggleState.isChanged(rememberPosState)) {
            String state = rememberPosState.current ? "ON" : "OFF";
            activity.trackEventWithItem("pdf_setting_progress", "type", state);
            // Example: turning the switch on and then off again before applying leaves current
            // equal to saved, so no event is tracked.
            rememberPosState.saved = rememberPosState.current;
        }
        if (ToggleState.isChanged(readDirectionState)) {
            String state = readDirectionState.current ? "ON" : "OFF";
            activity.trackEventWithItem("pdf_setting_left_to_right", "type", state);
            readDirectionState.saved = readDirectionState.current;
        }
    }

    /**
     * saved is the value last applied, and current is the latest switch position.
     */
    public static class ToggleState {
        public boolean saved;
        public boolean current;

        public static boolean isChanged(@NonNull ToggleState state) {
            return state.saved != state.current;
        }
    }


    /**
     * EPUB button handler. It reports and tracks the tap, then returns if the shelf book has no
     * EPUB file. Otherwise it shows a progress dialog unless one already exists and starts an
     * async download of the EPUB.
     */
    public class EpubSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reportSetting(PdfSettingsPanel.this, "閱讀設定 - 切換格式", "切換為EPUB");
            activity.trackEvent("pdf_switch_to_epub");
            AbsPdfActivity pdfReader = activity;
            Book bookItem = pdfReader.shelfBook.epubFile;
            if (bookItem == null) {
                return;
            }
            if (pdfReader.progressDialog == null) {
                String msg = pdfReader.getLocalizedString(R.string.loading_and_open_later);
                ProgressDialog pd = new ProgressDialog(pdfReader);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setMax(100);
                pd.setCancelable(true);
                pd.setMessage(msg);
                pd.show();
                pdfReader.progressDialog = pd;
            }
            // The listener holds the reader, so download results go back to this activity.
            BookSession session = new BookSession(pdfReader.app, pdfReader.userInfo, bookItem);
            AbsPdfActivity.DownloadListener listener = new AbsPdfActivity.DownloadListener(pdfReader);
            new AsyncDownloadBook(session, listener).execute();
        }
    }
}
