/*
 * List adapter that shows MediaItem entries. Each row gives the item's description and an icon
 * chosen from its type code. The list passed in is kept by reference, not copied.
 */
package app.media.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;

import java.util.List;

public class MediaListAdapter extends BaseAdapter {

    public final List<MediaItem> items;
    public final LayoutInflater inflater;

    public MediaListAdapter(@NonNull Activity context, @NonNull List<MediaItem> itemList) {
        inflater = LayoutInflater.from(context);
        this.items = itemList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A new row is inflated on every call and the view passed in is not reused. Passing false
        // leaves attaching the row to the parent list.
        view = inflater.inflate(R.layout.reader_media_item, parent, false);

        //為view中title TextView元件指定text要顯示的值
        TextView tv = (TextView) view.findViewById(R.id.media_item_tv);
        tv.setText(items.get(position).description);

        //為view中image ImageView元件指定圖片
        ImageView iv = (ImageView) view.findViewById(R.id.media_item_iv);
        // Codes 0, 1 and 2 pick the video, audio and widget icons. For -1 or any other code no
        // image is set, so the row keeps whatever the layout defines.
        switch (items.get(position).type) {
            case 0:
                iv.setImageResource(R.drawable.zzz_v2_icon_medialist_video);
                break;
            case 1:
                iv.setImageResource(R.drawable.icon_audiolist);
                break;
            case 2:
                iv.setImageResource(R.drawable.zzz_v2_icon_medialist_widget);
                break;
        }

        return view;
    }
}
