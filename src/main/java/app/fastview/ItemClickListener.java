/*
 * Reports a tapped grid item's id to the fast view's FastViewListener by reaching the outer
 * FastViewPagerAdapter through the ItemSelectRelay that ItemAdapter holds as its listener.
 */
package app.fastview;

import android.view.View;

import app.model3.Identifiable;

/**
 * 項目按下的監聽器
 */
public class ItemClickListener implements View.OnClickListener {

    public final ItemAdapter adapter;
    public final Identifiable item;

    public ItemClickListener(ItemAdapter adapter, Identifiable item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ItemAdapter.ItemSelectListener listener = adapter.listener;
        FastViewPagerAdapter.ItemSelectRelay relay = (FastViewPagerAdapter.ItemSelectRelay) listener;
        relay.outer.listener.onSelectItem(item.getId());
    }
}
