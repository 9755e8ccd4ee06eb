/*
 * Base fragment for pager pages: the pager matches contentKey against an item's subFragType to
 * find its position, and applyInitPara only logs unless overridden.
 */
package app.store.booklist;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseFragment;
import app.drawer.AdapterHost;
import reader.model.BaseEntry;

public abstract class ContentFragmentBase<A extends AdapterHost<?>> extends BaseFragment<A> {
    @NonNull public String contentKey = "not_set";

    public void applyInitPara(@Nullable BaseEntry para) {
        Log.i("Dana-I", this.getClass().getSimpleName() + ".setInitPara(): initPara = " + para);
    }
}
