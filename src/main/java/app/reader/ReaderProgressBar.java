/*
 * Links the reader's seek bar to positions across the whole book. Each progress value is turned
 * into a chapter and page pair by calChapterPage2. While the thumb is dragged, the category label
 * shows the title of the chapter under the thumb. When the drag ends, the reader either flips the
 * current WebView to that page or loads the chapter. The bar's direction follows the book's
 * reading direction.
 */
package app.reader;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.math.FloatPair;
import app.reader2.EpubLoadObserver;
import app.video.UdnWebView;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

/**
 * Seek bar that shows and changes the reading position across chapters.
 */
public class ReaderProgressBar {

    /**
     * Guaranteed non-null.
     */
    @NonNull
    public final EpubBook reader;

    /**
     * Guaranteed non-null.
     */
    @NonNull
    public final SeekBar seekBar;

    public ReaderProgressBar(@NonNull EpubBook reader) {
        this.reader = reader;
        // The activity layout must contain sbSeekBar, or the listener call on the next line fails.
        this.seekBar = reader.act.findViewById(R.id.sbSeekBar);
        this.seekBar.setOnSeekBarChangeListener(new ProgressListener());

        // Can manually change seek bar position.
        boolean enabled = this.reader.getItemRefList().allPagesSet();
        // Dragging is allowed only if allPagesSet is true at construction time; this check is not
        // repeated here.
        this.seekBar.setEnabled(enabled);

        // Mirror the seek bar for right-to-left books.
        if (this.reader.navigation.isRtl()) {
            this.seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            this.seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Init to empty.
        this.seekBar.setProgress(0);
        // A progress of 0 with a max of 1 shows an empty bar until a real range is set.
        this.seekBar.setMax(1);
    }

    /**
     * Handles seek bar events: it updates the chapter label on every change, remembers the
     * progress when a touch starts, and navigates when the touch ends.
     */
    public class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Progress when tracking started.
         */
        public int lastProgress = Integer.MIN_VALUE;

        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label is cleared when pages are not all set or when no chapter matches the
            // progress.
            String categoryText = "";
            // Book contents ready?
            if (reader.getItemRefList().allPagesSet()) {
                // Valid progress?
                FloatPair cp = reader.calChapterPage2(progress);
                if (cp != null) {
                    // Books with a table of contents use getChapterTitle; other books fall back to
                    // findChapterTitle.
                    if (reader.navigation.hasTableOfContents())
                        categoryText = reader.getChapterTitle(cp.first.intValue());
                    else
                        categoryText = reader.findChapterTitle(cp.first.intValue());
                } else
                    Log.e("Alex-E", "prvOnProgChanged(): cp == null");
            }
            TextView categoryView = reader.act.findViewById(R.id.epub_tv_category);
            categoryView.setText(categoryText);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            this.lastProgress = seekBar.getProgress();
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            int progress;
            // If the thumb is released at the same progress it had when the touch started, nothing
            // happens.
            if ((progress = seekBar.getProgress()) == this.lastProgress)
                return;
            FloatPair cp = reader.calChapterPage2(progress);
            if (cp == null) {
                Log.e("Alex-E", "onStopTrackingTouch(): cp == null");
                return;
            }
            EpubAct epubAct = reader.act;
            // In the pair, first is the chapter index and second is the page within that chapter.
            boolean isFixChapter = reader.navigation.isFixedChapter(cp.first.intValue());
            if (epubAct.currentContainer.isShowingChapter(cp.first.intValue())) {
                // Fixed chapters are never moved to a page; if the chapter is already shown, the
                // event is only logged.
                if (isFixChapter)
                    Log.i("Alex-I", "onStopTrackingTouch(): epubAct.getFlContCur().containThisChapter(cp.getChapter()) && isFixChapter");
                else {
                    UdnWebView wvCurrent = epubAct.currentContainer.getWebView1();
                    wvCurrent.flipToPage(cp.second.intValue());
                }
            } else {
                // Construct page anchor.
                EpubLoadObserver.StartPara startPara;
                // For example, cp = (3, 12) on a non-fixed chapter 3 that is not shown loads
                // chapter 3 with paraIndex 12. A fixed chapter is loaded with a null start
                // instead.
                Integer pageAnchor = isFixChapter ? null /* No anchor allowed */ : cp.second.intValue();
                if (pageAnchor != null) {
                    startPara = new EpubLoadObserver.StartPara();
                    startPara.paraIndex = pageAnchor;
                } else
                    startPara = null; // not scroll
                epubAct.loadChapterWithAnchor(cp.first.intValue(), startPara);
            }
        }
    }

}
