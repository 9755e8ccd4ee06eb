/*
 * Click listener for the editor's delete button. It shows a confirmation dialog that cannot be
 * cancelled by tapping outside, and its positive button deletes the note being edited, if any,
 * through the host.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;

public class DeleteNoteClick implements android.view.View.OnClickListener {
    public final NoteEditor editor;

    public DeleteNoteClick(final NoteEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(editor.host.getActivity());
        builder.setMessage("是否確認刪除此篇筆記？");
        builder.setCancelable(false);
        builder.setPositiveButton(editor.host.getString4(R.string.enter), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (editor.currentNote != null) {
                        editor.host.deleteNote5(editor.currentNote);
                    }
                    // Runs whether or not a note was set, so confirming closes the editor in both
                    // cases.
                    editor.hideEditor();
                }
            }
        );
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(editor.host.getString4(R.string.cancel), null);

        builder.show();
    }
}
