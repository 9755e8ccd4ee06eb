/*
 * List adapter for the notes tab. The constructor copies the active notes once from the activity's
 * sync controller, choosing the EPUB or PDF note list by activity type. getView renders each note
 * as a one-line row with a notes icon. The list is a snapshot, so callers rebuild the adapter to
 * show changes, as the catalog panel does after a delete.
 */
package app.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

import java.util.ArrayList;
import java.util.List;

import sync.SyncController;
import app.media.view.AbsPdfActivity;
import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;
import app.sync.model3.PageNote;
import app.sync.model3.PageNoteList;
import app.sync.model3.SyncItem;

/**
 * These lint suppressions match getView, which inflates rows with a null parent and ignores
 * convertView.
 */
@SuppressLint({"ViewHolder", "InflateParams"})
public class NoteAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final @NonNull Activity activity;
    // Snapshot taken in the constructor; it is empty when the activity is neither type or has no
    // sync controller.
    public final @NonNull List<SyncItem> notes;

    public NoteAdapter(final @NonNull Activity act) {
        super();
        activity = act;
        inflater = LayoutInflater.from(act);
        final List<SyncItem> list = new ArrayList<>();
        // The cast of controller.notes follows the activity type: EPUB activities are treated as
        // holding an EpubNoteList and PDF activities a PageNoteList, and a mismatch throws
        // ClassCastException.
        if (activity instanceof EpubAct) {
            final SyncController controller = ((EpubAct) activity).syncCtl;
            if (controller != null) {
                list.addAll(((EpubNoteList) controller.notes).getActiveItems());
            }
        } else if (activity instanceof AbsPdfActivity) {
            final SyncController controller = ((AbsPdfActivity) activity).syncCtl;
            if (controller != null) {
                list.addAll(((PageNoteList) controller.notes).getActiveItems());
            }
        }
        notes = list;
    }

    public SyncItem<?> getNote(final int position) {
        return notes.get(position);
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(final int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final SyncItem<?> note = notes.get(position);
        // A new row is inflated on every call; convertView is never reused.
        final View rowView = inflater.inflate(R.layout.reader_catalog_row, null);

        final TextView textView = rowView.findViewById(R.id.catalog_row_tv);
        final String rowText;
        // PDF notes show their page number inside the page label, then " - " and the content; e.g.
        // page 5 with content abc ends in "5 頁 - abc".
        if (note instanceof PageNote) {
            rowText = "第 " + note.getPageNumber() + " 頁"
                + " - " + note.getContent();
        } else if (note instanceof EpubNote) {
            if (!(activity instanceof EpubAct)) {
                rowText = "";
                Log.e("Alex-A", "prvComposeItemText(): !(mAct instanceof EpubAct)");
            } else {
                final EpubBook epubCtl = ((EpubAct) activity).epubCtl;
                if (epubCtl == null) {
                    rowText = "";
                    Log.e("Alex-A", "prvComposeItemText(): epubCtl == null");
                } else {
                    final EpubNote epubNoteItem = (EpubNote) note;
                    // Pre-paginated EPUBs label the note with chapterIndex + 1 as its page, so
                    // chapter 0 shows page 1; reflowable EPUBs show only the content.
                    final boolean navi = epubCtl.navigation.isPrePaginated();
                    if (navi) {
                        rowText = "第 " + (epubNoteItem.chapterIndex + 1) + " 頁"
                            + " - " + note.getContent();
                    } else {
                        rowText = epubNoteItem.getContent();
                    }
                }
            }
        } else {
            // Unknown note types get an empty row and an error log instead of failing.
            rowText = "";
            Log.e("Alex-A", "prvComposeItemText(): Unexpected instanceof note");
            Log.e("Alex-A", "prvComposeItemText(): note = " + note);
        }
        textView.setText(rowText);

        rowView.findViewById(R.id.catalog_row_iv).setVisibility(View.VISIBLE);
        ImageView imageView = rowView.findViewById(R.id.catalog_row_iv);
        imageView.setImageResource(R.drawable.zzz_v2_icon_notes_1);
        imageView.setVisibility(View.VISIBLE);
        return rowView;
    }
}
