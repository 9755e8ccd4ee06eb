/*
 * Click listener that hands a tap to the editor's close(), which asks before discarding any typed
 * text.
 */
package app.catalog;

import android.view.View;

/**
 * @see NoteEditor#NoteEditor(View, NoteEditor.NoteEditorHost)
 */
public class BackClick implements android.view.View.OnClickListener {
    public final NoteEditor editor;

    public BackClick(final NoteEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View view) {
        editor.close();
    }
}
