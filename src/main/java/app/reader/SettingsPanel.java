/*
 * Controls the reader's settings sheet and saves each choice in the app's SharedPreferences. The
 * constructor sizes the scroll area, binds a listener to each control, then syncs the highlights
 * with the stored values. Listeners call the static helpers here, which log analytics, commit a
 * preference, update highlights and reload the page with snapshotState(), a copy of savedState
 * that keeps the reading position. hidePanel clears savedState, rewrites the test info line with
 * the text size and logs a brightness change once.
 */
package app.reader;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics.AnalyticsTracker;
import app.common.ContextUtils;
import base.BaseActivity;
import app.library2.LibraryData;
import app.model3.Book;
import app.reader2.EpubLoadObserver;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import app.util3.LocaleTags;
import download.AsyncDownloadBook;
import download.BookSession;

public class SettingsPanel {
    @NonNull
    public final Book host;
    @NonNull
    public final EpubAct activity;
    @NonNull
    public final View rootView;
    /**
     * The three margin buttons are kept so updatePaddingButtons can reset all of them and then
     * highlight one.
     */
    public ImageButton paddingNarrowButton;
    public ImageButton paddingNormalButton;
    public ImageButton paddingWideButton;

    /**
     * The read-format block, hidden when the constructor's showReadBlock is false.
     */
    public View readBlockView;
    /**
     * Reading position to restore when content is reloaded. While it is null, snapshotState
     * returns null. hidePanel clears it.
     */
    public @Nullable
    EpubLoadObserver.StartPara savedState;
    /**
     * Set by BrightnessSeekListener on any slider move. hidePanel logs a single brightness event
     * for however many moves there were, then clears it.
     */
    public boolean brightnessChanged;

    /**
     * showReadBlock is unboxed at its check below, so it must not be null.
     */
    public SettingsPanel(@NonNull EpubAct activity, @NonNull View rootView, Boolean showReadBlock, @NonNull Book host) {
        this.activity = activity;
        this.rootView = rootView;
        this.host = host;

        ViewAnimator va = new ViewAnimator(rootView.findViewById(R.id.svScrollView));
        // The scroll area gets 60% of the screen height. For example, 2000 px gives 1200, with the
        // cast dropping any fraction.
        int height = (int) (ContextUtils.getDisplayMetrics(activity).heightPixels * 0.6);
        va.setHeight(height);
        rootView.setOnClickListener(new SettingsPanelClick(this));

        rootView.findViewById(R.id.btn_reader_scroll_horizontal).setOnClickListener(new HorizontalPageTurnClick(this));
        rootView.findViewById(R.id.btn_reader_scroll_vertical).setOnClickListener(new VerticalPageTurnClick(this));

        View vw = rootView.findViewById(R.id.epub_setting_ib_font_small);
        vw.setOnClickListener(new FontSizeSmallClick(this));
        vw = rootView.findViewById(R.id.epub_setting_ib_font_big);
        vw.setOnClickListener(new FontSizeUpListener(this));

        paddingNarrowButton = rootView.findViewById(R.id.epub_setting_ib_padding1);
        paddingNarrowButton.setOnClickListener(new PaddingNarrowListener(this));
        paddingNormalButton = rootView.findViewById(R.id.epub_setting_ib_padding2);
        paddingNormalButton.setOnClickListener(new PaddingNormalListener(this));
        paddingWideButton = rootView.findViewById(R.id.epub_setting_ib_padding3);
        paddingWideButton.setOnClickListener(new PaddingWideListener(this));

        rootView.findViewById(R.id.rlDay).setOnClickListener(new DayClickListener());
        rootView.findViewById(R.id.rlNight).setOnClickListener(new NightClickListener());

        SeekBar seekBar = rootView.findViewById(R.id.epub_setting_light_sb);
        // setProgress runs before the listener is attached, so the initial value does not trigger
        // onProgressChanged or set brightnessChanged.
        int brightness = DialogUtils.getScreenBrightnessSeekBarValue(activity);
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

        readBlockView = rootView.findViewById(R.id.epub_setting_block_read);
        rootView.findViewById(R.id.btnEpub).setOnClickListener(new AlreadyInEpubClick(this));
        rootView.findViewById(R.id.btnPdf).setOnClickListener(new PdfSwitchListener());
        rootView.findViewById(R.id.btnEpubLangChiSimp).setOnClickListener(new ReadModeAClick(this));
        rootView.findViewById(R.id.btnEpubLangChiTrad).setOnClickListener(new PageTurnVerticalClick(this));
        if (!showReadBlock) {
            readBlockView.setVisibility(View.GONE);
        }

        // Syncs the controls with stored settings. updatePaddingButtons also writes EpubPadding
        // back. setFontSize rewrites the stored size when it is within 8 to 24 and shows a
        // snackbar otherwise.
        setFontSize(activity.app.getEpubTextSize());
        updatePaddingButtons(activity.app.getEpubPadding());
        updateDayNightButtons(activity.app.isDayMode());
        updateScrollButtons(activity.app.isEpubScrollHorizontal());
        updateLanguageButtons(activity.app.getLocaleTag());
    }

    /**
     * Logs only when analytics is enabled, passing both ga.settings and ga.firebase to
     * BaseActivity.logEventParam.
     */
    public static void logEvent(SettingsPanel panel, String event, String key, String value) {
        if (panel.activity.app.isAnalyticsEnabled()) {
            app.catalog.AnalyticsTracker ga = panel.activity.getAnalytics();

            BaseActivity.logEventParam(ga.settings, ga.firebase, event, key, value);
        }

    }

    /**
     * commit() writes the flag synchronously. Only then are the background redrawn, the page
     * reloaded at the saved position and the highlight moved.
     */
    public static void setDayMode(SettingsPanel panel, Boolean yn) {
        SharedPreferences prefs = panel.activity.app.getPrefs();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("EpubModeIsDay", yn);
        editor.commit();

        panel.activity.updateBackground();
        panel.activity.reloadHtml2(panel.snapshotState());
        panel.updateDayNightButtons(yn);
    }

    /**
     * Follows the same order as setDayMode for the EpubLang preference, without a background
     * update.
     */
    public static void setLanguage(SettingsPanel panel, String lang) {
        SharedPreferences prefs = panel.activity.app.getPrefs();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("EpubLang", lang);
        editor.commit();

        panel.activity.reloadHtml2(panel.snapshotState());
        panel.updateLanguageButtons(lang);
    }

    public void hidePanel() {
        if (rootView.isShown()) {
            rootView.setVisibility(View.GONE);
        }

        // Later reloads start without a saved position.
        savedState = null;
        TextView tvInfo = activity.findViewById(R.id.tvTestInfo);
        String iText = tvInfo.getText().toString();
        // Keep the first two comma-separated fields and append the current text size
        Matcher matcher = Pattern.compile("^([^,]*,[^,]*),").matcher(iText);
        if (matcher.find()) {
            // group() includes the trailing comma. For example, "a,b,c" with size 16 becomes "a,b,
            // 16". Text with fewer than two commas is kept unchanged.
            iText = matcher.group() + " " + activity.app.getEpubTextSize();
        }
        tvInfo.setText(iText);

        // Logs only once per opening of the panel, however many times the slider moved.
        if (brightnessChanged) {
            activity.logEventSimple("epub_setting_brightness");
            brightnessChanged = false;
        }

        activity.restoreReadPrefPages();
    }

    /**
     * Returns a copy of savedState built from new ChapterRef and PageSource objects, so a reload
     * works on its own objects. Returns null when nothing is saved.
     */
    @Nullable
    public final EpubLoadObserver.StartPara snapshotState() {
        if (savedState == null) {
            return null;
        }

        EpubLoadObserver.StartPara result = new EpubLoadObserver.StartPara();
        if (savedState.chapterRef != null) {
            result.chapterRef = new EpubLoadObserver.ChapterRef(savedState.chapterRef.id, savedState.chapterRef.index);
        }

        result.paraIndex = savedState.paraIndex;
        if (savedState.pageSource != null) {
            result.pageSource = new PageSource(savedState.pageSource.x, savedState.pageSource.y, savedState.pageSource.useDirectScroll);
        }

        return result;
    }

    public static void logSettingEvent(SettingsPanel panel, String category, String state) {
        // Sent only for app type APP_TYPE_2B.
        if (panel.activity.app.getAppType() == AppContext.APP_TYPE_2B) {
            AnalyticsTracker.sendEvent2(panel.activity.app, panel.activity.getScreenName2(), "EPUB閱讀", category, state);
        }
    }

    /**
     * Moves the stored size by one step; for example, 16 becomes 17 when down is false. Returns
     * setFontSize's result, which is false at the limits, and then nothing is stored.
     */
    public static boolean adjustFontSize(SettingsPanel panel, boolean down) {
        int size = panel.activity.app.getEpubTextSize();
        if (down) {
            size--;
        } else {
            size++;
        }

        return panel.setFontSize(size);
    }

    /**
     * Puts the check background on the chosen option and the plain border on the other. day is
     * unboxed, so it must not be null.
     */
    public final void updateDayNightButtons(Boolean day) {
        View temp = rootView.findViewById(R.id.rlDay);
        View temp2 = rootView.findViewById(R.id.rlNight);
        if (day) {
            temp.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
            temp2.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray);
        } else {
            temp.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray);
            temp2.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
        }
    }

    /**
     * Hides the whole language row unless host, cast to LibraryData.LendFormat, reports a simple
     * book. host must be of that type or the cast throws.
     */
    public final void updateLanguageButtons(String lang) {
        if (!((LibraryData.LendFormat) host).isSimpleBook()) {
            rootView.findViewById(R.id.llEpubLang).setVisibility(View.GONE);
            return;
        }

        // Any value other than simplifiedChineseTag selects the other button.
        if (lang.equals(LocaleTags.simplifiedChineseTag)) {
            rootView.findViewById(R.id.btnEpubLangChiSimp).setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
            rootView.findViewById(R.id.btnEpubLangChiTrad).setBackgroundResource(R.drawable.zzz_v2_btn_gray);
        } else {
            rootView.findViewById(R.id.btnEpubLangChiSimp).setBackgroundResource(R.drawable.zzz_v2_btn_gray);
            rootView.findViewById(R.id.btnEpubLangChiTrad).setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
        }
    }

    public final void updateScrollButtons(boolean isHorizontal) {
        if (isHorizontal) {
            rootView.findViewById(R.id.btn_reader_scroll_horizontal).setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
            rootView.findViewById(R.id.btn_reader_scroll_vertical).setBackgroundResource(R.drawable.zzz_v2_btn_gray);
        } else {
            rootView.findViewById(R.id.btn_reader_scroll_horizontal).setBackgroundResource(R.drawable.zzz_v2_btn_gray);
            rootView.findViewById(R.id.btn_reader_scroll_vertical).setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
        }
    }

    /**
     * Clears all three highlights first so exactly one ends up checked. Any value other than 0 or
     * 1 highlights the wide button; for example, 5 shows as wide and is still stored as 5.
     */
    public final void updatePaddingButtons(int padding) {
        paddingNarrowButton.setBackgroundResource(R.drawable.zzz_v2_btn_gray);
        paddingNormalButton.setBackgroundResource(R.drawable.zzz_v2_btn_gray);
        paddingWideButton.setBackgroundResource(R.drawable.zzz_v2_btn_gray);

        switch (padding) {
            case 0:
                paddingNarrowButton.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
                break;
            case 1:
                paddingNormalButton.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
                break;
            default:
                paddingWideButton.setBackgroundResource(R.drawable.zzz_v2_bg_border_gray_check);
                break;
        }

        // Saves the level even when it is only being redrawn, as the constructor does with the
        // stored value.
        SharedPreferences settings = activity.app.getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("EpubPadding", padding);
        editor.commit();
    }

    /**
     * Accepts 8 to 24 inclusive. 25 shows the biggest-font snackbar and 7 the smallest-font one,
     * and both return false without storing. In range, the size is committed to
     * EpubSettingTextSize.
     */
    public final boolean setFontSize(int size) {
        if (size > 24) {
            UtilityKt.showSnackbarMsg(activity, activity.getMainLayout(), activity.getStringFormatted(R.string.already_biggest_font), R.drawable.icon_remind_notice);
            return false;
        }
        if (size < 8) {
            UtilityKt.showSnackbarMsg(activity, activity.getMainLayout(), activity.getStringFormatted(R.string.already_smallest_font), R.drawable.icon_remind_notice);
            return false;
        }
        SharedPreferences settings = activity.app.getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("EpubSettingTextSize", size);
        editor.commit();

        return true;
    }

    /**
     * Logs the day choice, then passes true to setDayMode. NightClickListener below passes false.
     */
    public class DayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            SettingsPanel.logSettingEvent(SettingsPanel.this, "閱讀設定 - 樣式", "白天");
            SettingsPanel.logEvent(SettingsPanel.this, "epub_setting_skin", "type", "白天");
            SettingsPanel.setDayMode(SettingsPanel.this, true);
        }
    }

    public class NightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            SettingsPanel.logSettingEvent(SettingsPanel.this, "閱讀設定 - 樣式", "夜晚");
            SettingsPanel.logEvent(SettingsPanel.this, "epub_setting_skin", "type", "夜晚");
            SettingsPanel.setDayMode(SettingsPanel.this, false);
        }
    }

    /**
     * Tap handler for switching to PDF. It logs the tap, stops quietly when the reader has no book
     * controller or no book file, shows a progress dialog, and starts an AsyncDownloadBook that
     * reports to EpubAct.DownloadListener.
     */
    public class PdfSwitchListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            SettingsPanel.logSettingEvent(SettingsPanel.this, "閱讀設定 - 切換格式", "切換為PDF");
            if (activity.app.isAnalyticsEnabled()) {
                app.catalog.AnalyticsTracker ga = activity.getAnalytics();
                // This event carries no key or value.
                BaseActivity.logEventParam(ga.settings, ga.firebase, "epub_switch_to_pdf", null, null);
            }

            EpubBook epubCtl = activity.epubCtl;
            if (epubCtl == null) {
                Log.e("Dana-E", "downloadPdf(): mCtl == null");
                return;
            }

            Book book = epubCtl.bookFile.udfFile;
            if (book == null) {
                return;
            }

            // A dialog is built only when the activity has none, so later taps keep the one
            // already shown. Its max of 100 lets progress be set as a percentage, and it can be
            // cancelled.
            if (activity.progressDialog == null) {
                String message = activity.getStringFormatted(R.string.loading_and_open_later);
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setCancelable(true);
                dialog.setMessage(message);
                dialog.show();
                activity.progressDialog = dialog;
            }

            // The session combines the app, the book controller's settings and the book file found
            // above.
            BookSession bookSession = new BookSession(activity.app, activity.epubCtl.settings, book);
            AsyncDownloadBook task = new AsyncDownloadBook(bookSession, new EpubAct.DownloadListener(activity));
            task.execute();
        }
    }
}
