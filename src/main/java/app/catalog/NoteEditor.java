/*
 * Controls the note editing view. The constructor wires the back, OK and delete buttons to
 * BackClick, SaveClick and DeleteNoteClick, which all act through this object and its host. show()
 * fills the view for one note and stores it in currentNote, which save and delete read.
 * hideEditor() clears that note, empties the input and hides the keyboard. Both check visibility
 * first, so show() on an open editor and hideEditor() on a closed one do nothing.
 */
package app.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

import java.text.DateFormat;
import java.util.Date;

import app.sync.model3.EpubNote;
import app.sync.model3.SyncItem;
import app.ui.TintTouchListener;
import app.util3.AppContext;
import app.util3.AppUtils;

/**
 * Implements the "Note Edit" UI.
 */
public class NoteEditor {
    /**
     * Set only by show() and reset to null by hideEditor(), so save and delete clicks after the
     * editor closes find no note.
     */
    public @Nullable
    SyncItem<?> currentNote;
    public final @NonNull
    View view;
    public final @NonNull
    NoteEditorHost host;

    public EditText noteInput;

    public NoteEditor(final @NonNull View view, final @NonNull NoteEditorHost host) {
        this.view = view;
        this.host = host;

        ImageView ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new BackClick(this));
        ivBack.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

        ImageView ivOk = view.findViewById(R.id.ivOk);
        ivOk.setOnClickListener(new SaveClick(this));
        ivOk.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

        view.findViewById(R.id.ibDel).setOnClickListener(new DeleteNoteClick(this));

        noteInput = view.findViewById(R.id.etNote);
        noteInput.setHint(host.getString4(R.string.note_placeholder));
    }

    /**
     * Asks before discarding only when the input has text; an empty editor closes at once, and a
     * hidden one is left alone.
     */
    public void close() {
        if (view.isShown()) {
            if (noteInput.getText().toString().length() > 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
                dialog.setMessage("是否放棄編輯？");
                dialog.setCancelable(false);

                dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideEditor();
                    }
                });
                dialog.setNegativeButton("取消", null);

                dialog.show();
            } else {
                hideEditor();
            }
        }
    }

    public final void hideEditor() {
        if (view.isShown()) {
            // Cleared before hiding so later save or delete clicks find no note.
            currentNote = null;
            view.setVisibility(View.GONE);

            noteInput.setText("");

            AppUtils.hideKeyboard(host.getActivity(), noteInput);
        }
    }

    public void show(final @NonNull SyncItem<?> note) {
        if (!view.isShown()) {
            currentNote = note;
            view.setVisibility(View.VISIBLE);

            TextView tvPageNo = view.findViewById(R.id.tvPageNo);
            final Activity activity = host.getActivity();
            Integer pageIndex = null;
            // The page label is chapterIndex + 1 only for pre-paginated EPUB notes (e.g. chapter 2
            // shows page 3). Reflowable EPUB notes get no label, and any other activity and note
            // pairing uses getPageNumber().
            if (activity instanceof EpubAct && note instanceof EpubNote) {
                final EpubNote epubNoteItem = (EpubNote) currentNote;
                final EpubBook epubCtl = ((EpubAct) activity).epubCtl;
                if (epubNoteItem != null && epubCtl != null && epubCtl.navigation.isPrePaginated()) {
                    pageIndex = epubNoteItem.chapterIndex + 1;
                }
            } else {
                pageIndex = note.getPageNumber();
            }
            if (pageIndex == null) {
                tvPageNo.setText("");
            } else {
                tvPageNo.setText(host.getString4(R.string.page_no, pageIndex));
            }

            // Shows the current date and time.
            TextView tvDate = view.findViewById(R.id.tvDate);

            // The date shown is when the editor was opened, not when the note was written.
            long time = System.currentTimeMillis();
            Date date = new Date(time);

            tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date));

            TextView tvBookCont = view.findViewById(R.id.tvBookCont);
            final Activity act = host.getActivity();
            String tocTitle = null;
            // The table-of-contents title appears only for EPUB notes whose epubCtl is null or not
            // pre-paginated; otherwise that view is hidden.
            if (act instanceof EpubAct && note instanceof EpubNote) {
                final EpubNote epubNoteItem = (EpubNote) currentNote;
                final EpubBook epubCtl = ((EpubAct) act).epubCtl;
                final boolean navi = epubCtl != null && epubCtl.navigation.isPrePaginated();
                if (!navi) {
                    if (epubNoteItem != null) {
                        tocTitle = epubNoteItem.title;
                    }
                }
            }
            if (tocTitle == null) {
                tvBookCont.setText("");
                tvBookCont.setVisibility(View.GONE);
            } else {
                tvBookCont.setText(tocTitle);
                tvBookCont.setVisibility(View.VISIBLE);
            }

            // Loads the saved content, so close() will prompt whenever the note already has text.
            noteInput.setText(currentNote.getContent());
        }
    }

    /**
     * Callbacks used by the editor and its click listeners; getContainer may return null and is
     * passed on to the saved-note snackbar.
     */
    public interface NoteEditorHost {
        @Nullable
        View getContainer();

        @NonNull Activity getActivity();

        @NonNull String getString4(final @StringRes int resId, final Object... args);

        void saveNote(final @NonNull SyncItem<?> note, final @NonNull String content);

        void deleteNote5(final @NonNull SyncItem<?> note);
    }
}
