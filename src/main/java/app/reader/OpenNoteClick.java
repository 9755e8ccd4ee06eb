/*
 * Click listener that opens the note block for the chapter at the start of the current container.
 * It looks up that chapter's notes and takes the first one; if there are none, it builds a new
 * note anchored by a CFI string. It then hands the note to the note block controller. Nothing
 * happens unless both the sync controller and the EPUB controller exist.
 */
package app.reader;

import android.util.Log;
import android.view.View;

import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;
import com.galmebex.readlib.reader.epub.EpubAct;

import java.util.List;

public class OpenNoteClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;


    //---------------------------------------------------------------------------------------------
    public OpenNoteClick(EpubAct aReader) {
        this.reader = aReader;
    }


    @Override
    public void onClick(View v) {
        EpubAct activity = this.reader;
        if (activity.syncCtl != null && activity.epubCtl != null) {
            // The sync controller's notes are cast to EpubNoteList, so they must be of that type
            // here.
            final EpubNoteList noteList = (EpubNoteList)activity.syncCtl.notes;
            Integer chapter = activity.currentContainer.getStartChapter();
            if (chapter == null) {
                Log.e("Kai-E", "prvOpenNoteFix(): chapter == null");
            }
            else {
                List<EpubNote> noteList2 = noteList.listByChapter(chapter);
                // Several notes for one chapter are only logged, and the first note in the list is
                // still the one opened; for example, a chapter with notes A and B logs both and
                // opens A.
                if (noteList2.size() > 1) {
                    Log.w("Kai-W", "prvOpenNoteFix(): noteList2.size() = " + noteList2.size());

                    // this chapter contain two or more than two notes

                    // list them out
                    for (EpubNote syncNote : noteList2) {
                        Log.w("Kai-W", "prvOpenNoteFix(): syncNote = " + syncNote);
                    }
                }
                EpubNote syncNote = noteList2.size() == 0 ? null : noteList2.get(0);
                if (syncNote == null) {
                    syncNote = noteList.createItem();
                    syncNote.chapterIndex = chapter;
                    String cfiStr = activity.epubCtl.composeCfiStrHtml2(chapter);
                    // Without a CFI string the new note keeps whatever anchorText createItem gave
                    // it, and it is still shown.
                    if (cfiStr == null) {
                        Log.e("Kai-E", "prvOpenNoteFix(): cfiStr == null");
                    }
                    else {
                        syncNote.anchorText = "CFI_" + cfiStr;
                    }
                }

                activity.noteBlockCtl.show(syncNote);
            } //if (chapter == null) {...}
        } //if (activity.syncCtl != null && activity.epubCtl != null) {...}
    } //public void onClick(View v) {...}
}
