/*
 * Row click handler for a dialog that lists notes. It closes the dialog, then shows the clicked
 * note through the activity's note block controller.
 */
package app.reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.galmebex.readlib.reader.epub.EpubAct;

import app.sync.model3.EpubNote;

public class ItemSelectListener implements AdapterView.OnItemClickListener {
    public final EpubAct activity;
    public final AlertDialog dialog;
    public final NoteListAdapter owner;

    public ItemSelectListener(EpubAct activity, AlertDialog dialog, NoteListAdapter owner) {
        this.activity = activity;
        this.dialog = dialog;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // position indexes owner.notes directly, so the list rows must stay in the same order as
        // that list.
        final EpubNote record = owner.notes.get(position);
        activity.noteBlockCtl.show(record);
    }
}
