/*
 * Holds EPUB notes for sync, creates new elements with the list's sync type, and filters active
 * notes by chapter or by bookId2.
 */
package app.sync.model3;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.sync3.BaseSyncList;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import java.util.ArrayList;
import java.util.List;

/**
 * EPUB 筆記記錄串列。
 */
public class EpubNoteList
        extends BaseSyncList<EpubNote, EpubNote.EpubNoteData> {

    public EpubNoteList(int type) {
        super(type, 3);
    }

    @NonNull
    @Override
    public EpubNote createElement() {
        return new EpubNote(mSyncType, null);
    }

    /**
     * 取得指定章節內的筆記。
     */
    @NonNull
    public List<EpubNote> listByChapter(int chapterIndex) {
        ArrayList<EpubNote> result = new ArrayList<>();

        // Disabled notes are skipped; the result is a new list in iteration order, empty when
        // nothing matches.
        for (EpubNote item : (Iterable<EpubNote>) this) {
            if (!item.mDisabled
                    && item.chapterIndex == chapterIndex) {
                result.add(item);
            }
        }

        return result;
    }

    @NonNull
    public List<EpubNote> listByBookId(@NonNull String bookId) {
        ArrayList<EpubNote> result = new ArrayList<>();

        for (EpubNote item : (Iterable<EpubNote>) this) {
            // Matches on bookId2, not bookId, and notes with a null bookId2 never match.
            if (!item.mDisabled
                    && item.bookId2 != null
                    && item.bookId2.equals(bookId)) {
                result.add(item);
            }
        }

        return result;
    }

    @NonNull
    @Override
    public AbsSyncList<EpubNote, EpubNote.EpubNoteData> newInstance() {
        // Returns a new list with the same sync type.
        return new EpubNoteList(mSyncType);
    }
}
