/*
 * Click listener for the editor's OK button. When a note is open, it passes the input text to the
 * host's saveNote and shows a saved snackbar. In every case it then hides the editor.
 */
package app.catalog;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.ui2.UtilityKt;

/**
 * @see NoteEditor#NoteEditor(View, NoteEditor.NoteEditorHost)
 */
public class SaveClick implements android.view.View.OnClickListener {
    public final NoteEditor editor;

    public SaveClick(final NoteEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View view) {
        if (editor.currentNote != null) {
            editor.host.saveNote(editor.currentNote, editor.noteInput.getText().toString());
            UtilityKt.showSnackbarMsg(editor.host.getActivity(), editor.host.getContainer(), editor.host.getString4(R.string.temp_note_saved), R.drawable.icon_remind_login);
        }

        editor.hideEditor();
    }
}
