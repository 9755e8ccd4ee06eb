/*
 * List adapter over a caller-supplied list of EPUB notes that shows each note's title in one row.
 * The list is kept by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package app.reader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.sync.model3.EpubNote;
import com.galmebex.dp.books.lib.android.R;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {
    //---------------------------------------------------------------------------------------------
    // inflater:
    public LayoutInflater inflater;

    // notes:
    public final List<EpubNote> notes;


    //---------------------------------------------------------------------------------------------
    public NoteListAdapter(Activity aContext, List<EpubNote> aNotes) {
        this.inflater = LayoutInflater.from(aContext);
        this.notes = aNotes;
    }


    @Override
    public int getCount() {
        return this.notes.size();
    }


    @Override
    public Object getItem(int position) {
        return this.notes.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id cannot tell rows apart and callers must use the
        // position.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated from the layout on each call, and the title is read from the note
        // at the same position used by getItem.
        convertView = this.inflater.inflate(R.layout.epub_notelist_item, null);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.epub_notelist_title);
        txtTitle.setText(this.notes.get(position).title);

        return convertView;
    }
}
