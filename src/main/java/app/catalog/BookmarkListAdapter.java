/*
 * Shows a reader's active bookmarks as list rows. The constructor copies the active items once
 * into its own list, taking the anchor list from an EpubAct's sync controller or the page list
 * from an AbsPdfActivity's. Because the list is new, later changes to the controller's bookmark
 * lists do not change which items it holds. getView inflates a row per position and labels it in
 * one of two ways. Page bookmarks get their page index. Anchor bookmarks go through
 * prvComposeItemText, which needs the EpubAct's book to build a date plus either a page and
 * chapter label or the note text.
 */
package app.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.media.view.AbsPdfActivity;
import sync.SyncController;
import app.sync3.AnchorSyncItem;
import app.sync3.AnchorSyncList;
import app.sync3.BaseSyncItem;
import app.sync3.PageSyncItem;
import app.sync3.PageSyncList;
import app.util.DateUtil;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint({"ViewHolder", "InflateParams"})
public class BookmarkListAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	// Filled only in the constructor; it stays empty when the activity is neither reader type or
	// its syncCtl is null, so getCount returns 0.
	@NonNull
	public final List<BaseSyncItem> items;

    @NonNull
    public final Activity activity;

	public BookmarkListAdapter(@NonNull final Activity activity) {
		super();
		this.activity = activity;

		this.inflater = LayoutInflater.from(activity);
		this.items = new ArrayList<>();

		if (this.activity instanceof EpubAct) {
			final EpubAct epubAct = (EpubAct) this.activity;

            final SyncController syncCtl = epubAct.syncCtl; // epub

			if (syncCtl == null) {
				return;
			}

			// The cast requires the EPUB controller's bookmarks to be an AnchorSyncList, just as
			// the PDF branch requires a PageSyncList; otherwise it throws ClassCastException.
			this.items.addAll(((AnchorSyncList) syncCtl.bookmarks).getActiveItems());

		} else if (this.activity instanceof AbsPdfActivity) {
		    final AbsPdfActivity pdfAct = (AbsPdfActivity) this.activity;

            final SyncController syncCtl = pdfAct.syncCtl; // pdf

            if (syncCtl == null) {
                return;
            }

            this.items.addAll(((PageSyncList) syncCtl.bookmarks).getActiveItems());
        }
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//noinspection rawtypes
		AbsSyncItem item5 = this.items.get(position);

        // A new row is inflated on every call and the recycled convertView is replaced, which is
        // what the ViewHolder suppression covers; the null parent is what InflateParams covers.
        convertView = this.inflater.inflate(R.layout.reader_catalog_row, null);

        final TextView tv = convertView.findViewById(R.id.catalog_row_tv);

        // Items of any other subtype are logged and shown as an empty row.
        String itemText = "";

        if (item5 instanceof PageSyncItem) {
            // The page index is used unchanged between the fixed prefix and suffix text.
            itemText = "\u7b2c " + item5.getPageIndex() + " \u9801";

        } else if (item5 instanceof AnchorSyncItem) {
            itemText = this.prvComposeItemText((AnchorSyncItem)item5);

        } else {
            Log.e("Dev-E", "prvComposeItemText(): Unexpected instanceof bookmark");
            Log.e("Dev-E", "prvComposeItemText(): bookmark = " + item5);
        }
        tv.setText(itemText);

		return convertView;
	}

    @NonNull
    private String prvComposeItemText(@NonNull final AnchorSyncItem item3) {
        String itemText = "";

        final Activity activity = this.activity;
        // Anchor positions can only be resolved against an EpubAct's book; any other activity, or
        // a null epubCtl, yields an empty label.
        if (!(activity instanceof EpubAct)) {
            Log.e("Dev-E", "prvComposeItemText(): !(mAct instanceof EpubAct)");
            return itemText;
        }

        final EpubBook epubBook = ((EpubAct) activity).epubCtl;
        if (epubBook == null) {
            Log.e("Dev-E", "prvComposeItemText(): epubCtl == null");
            return itemText;
        }

        // Return a book's UI list item as a String (= "DateText - PageText + BookmarkText")
        final Date date = new Date(item3.mTimeStampMillis);
        // The date part is year/month/day separated by slashes, formatted with the device's
        // default locale.
        final String dateText = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);

        final String pageText;
        final String bookmarkText;

        // For fixed chapters the zero-based section index is shown one higher, e.g. sectionIndex 4
        // gives page 5, and a non-blank chapter title is appended after " - "; otherwise only the
        // bookmark's note text is used.
        if (epubBook.navigation.isFixedChapter(item3.sectionIndex)) {
            pageText = "\u7b2c " + (1 + item3.sectionIndex) + " \u9801";

            final String chapterTitle = epubBook.findChapterTitle(item3.sectionIndex);
            if (!chapterTitle.trim().isEmpty()) {
                bookmarkText = pageText + " - " + chapterTitle;
            } else {
                bookmarkText = pageText;
            }
        } else {
            bookmarkText = item3.noteText;
        }
        itemText = String.format("%s - %s", dateText, bookmarkText);

        return itemText;
    }
}
