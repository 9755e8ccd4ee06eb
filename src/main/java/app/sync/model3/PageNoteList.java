/*
 * Holds page notes for sync, creates new elements with the list's sync type, and returns active
 * items sorted with AbsSyncItem.ComparatorPage.
 */
package app.sync.model3;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.sync3.BaseSyncList;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import java.util.Collections;
import java.util.List;

/**
 * 頁面筆記記錄串列。
 */
public class PageNoteList
        extends BaseSyncList<PageNote, PageNote.PageNoteData> {

    public PageNoteList(int type) {
        super(type, 3);
    }

    @NonNull
    @Override
    public PageNote createElement() {
        return new PageNote(mSyncType, null);
    }

    /**
     * 取得排序後的項目。
     */
    @NonNull
    @Override
    public List<PageNote> getActiveItems() {
        List<PageNote> result = super.getActiveItems();

        // Sorts the list from super.getActiveItems() in place and returns it, in the order
        // ComparatorPage defines.
        Collections.sort(result, new AbsSyncItem.ComparatorPage());

        return result;
    }

    @NonNull
    @Override
    public AbsSyncList<PageNote, PageNote.PageNoteData> newInstance() {
        return new PageNoteList(mSyncType);
    }
}
