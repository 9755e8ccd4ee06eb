/*
 * Lists the given items for the fast view grid, with one entry per item plus a trailing filler
 * when the count is odd, so the two-column grid fills its last row. Both entry types use the same
 * item layout, but only ITEM entries are bound. A bound entry shows the item's name and reports a
 * tap through ItemClickListener to the adapter's listener.
 */
package app.fastview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

import app.list.TypedItem;
import app.model3.Identifiable;
import app.ui.ViewAnimator;
import app.ui2.ItemViewHolder;
import app.util3.AppContext;
import base.BaseActivity;

/**
 * 介面卡
 */
public class ItemAdapter extends RecyclerView.Adapter {

    /**
     * TypedItem receives the type through super, and the adapter reads it back as type, both for
     * view types and for binding.
     */
    public static class ListItem extends TypedItem {

        //型別
        public static final int ITEM = 1; //項目
        public static final int FILLER = 2; //填充器

        @Nullable
        @SuppressWarnings("WeakerAccess")
        public final Identifiable item;

        public ListItem(int type, Identifiable item) {
            super(type);
            this.item = item;
        }
    }

    public static class ItemList extends ArrayList<ListItem> {

        public ItemList(List<Identifiable> items) {
            super();
            for (Identifiable item : items) {
                add(new ListItem(ListItem.ITEM, item));
            }
            //項目數為奇數時補一個填充器，讓兩欄網格排滿
            if (size() % 2 != 0) {
                // With 3 items the list holds 3 ITEM entries and one FILLER, 4 in all.
                add(new ListItem(ListItem.FILLER, null));
            }
        }
    }

    @NonNull
    public final BaseActivity<?> context;
    @NonNull
    public final ItemList items;
    @NonNull
    public final ItemSelectListener listener;

    public interface ItemSelectListener {}

    public ItemAdapter(@NonNull BaseActivity<?> context, @NonNull List<Identifiable> items, @NonNull ItemSelectListener listener) {
        super();
        this.context = context;
        this.items = new ItemList(items);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the entry type keeps ITEM and FILLER holders in separate recycling pools, so a
        // filler view never keeps an item's name or click listener.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        ItemViewHolder holder = (ItemViewHolder) holder0;
        int type = items.get(position).type;
        // FILLER entries are left as inflated, with no name set and no click listener.
        if(type == ListItem.ITEM) {
            Identifiable item = items.get(position).item;
            TextView nameTV = holder.itemView.findViewById(R.id.tvName);
            if(item != null) {
                nameTV.setVisibility(View.VISIBLE);
                nameTV.setText(item.getName());
                // A new listener is attached on every bind, so a recycled holder always reports
                // the item it now shows.
                holder.itemView.setOnClickListener(new ItemClickListener(this, item));
                ViewAnimator.setTintOnTouch(holder.itemView, AppContext.tintColor);
            }
            else {
                nameTV.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = context.getThemedInflater().inflate(
                R.layout.v3_rv_fast_view_list_item
                , parent
                , false);
        return new ItemViewHolder(view);
    }
}
