package app.ui2;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import app.books.ui.BookDtlFrag;
import app.cover.CoverLoadTask;
import app.model3.ListItem;
import app.ui.ViewAnimator;
import com.galmebex.dp.books.lib.android.R;

import java.util.List;

/**
 * RecyclerView adapter showing a row of book covers. Each bind fills the cover from DrawableCache
 * or starts a CoverLoadTask when the cover is not cached. It sets the item's margins and attaches
 * touch and click listeners. Clicks go through BookDtlClickListener back to the adapter as a
 * BookDtlFrag.DtlBookListAdapter.
 */
public abstract class BookListAdapter<A extends BaseActivity<?>> extends RecyclerView.Adapter {
    @NonNull
    public final A host;
    @NonNull public final List<? extends ListItem> books;
    /**
     * 0 selects the 66x92 cover path; any other value selects the 88x124 path.
     */
    public final int coverStyle;
    /**
     * Final and set to false in the constructor, so bind always hides the name view.
     */
    public final boolean showName;

    public BookListAdapter(@NonNull A _host,
                           @NonNull List<? extends ListItem> _data,
                           int _coverStyle
    ) { // coverStyle: 0 => 66x92 cover, otherwise 88x124 cover
        host = _host;
        books = _data;
        coverStyle = _coverStyle;
        showName = false;
    }

    @Override
    public int getItemCount() {return books.size();}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder is the ItemViewHolder built in onCreateViewHolder.
        final View rlSimpBookListItem = ((ItemViewHolder) holder).itemView;
        final ListItem item = books.get(position);

        final ImageView ivBookCover = rlSimpBookListItem.findViewById(R.id.ivBookCover);
        if(ivBookCover != null) {
            final int COUNT = books.size();
            // The item's description is used as the cover URL and cache key.
            final String coverUrl = item.getDescription();
            final int DIST = host.getDimenPixels(R.dimen.margin_10);

            // Only the last item also gets a right margin. With 5 books, position 4 gets DIST on
            // both sides, and positions 0 to 3 get it only on the left.
            if(position == COUNT - 1) {
                new ViewAnimator(ivBookCover).setMargins(DIST, 0, DIST, 0);
            }
            else {
                new ViewAnimator(ivBookCover).setMargins(DIST, 0, 0, 0);
            }

            if(coverStyle == 0) {
                final BitmapDrawable bd = DrawableCache.getCachedDrawable(coverUrl);
                // When the cached drawable cannot be applied, the view is sized to the placeholder
                // cover dimensions and the cover is fetched through the subclass's executor.
                if (!DialogUtils.setCoverByHeight(ivBookCover, bd, ivBookCover.getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_height_92))) {
                    DialogUtils.setCoverSize(ivBookCover, R.dimen.book_cover_width_66, R.dimen.book_cover_height_92);
                    (new CoverLoadTask<>(host, ivBookCover, coverStyle)).executeWithExecutor(((BookDtlFrag.DtlBookListAdapter) this).executor, coverUrl);
                }
            }
            else {
                final BitmapDrawable bd = DrawableCache.getCachedDrawable(coverUrl);
                // Same fallback as above, but using the 88x124 dimensions.
                if (!DialogUtils.setCoverSmall(ivBookCover, bd)) {
                    DialogUtils.setCoverSize(ivBookCover, R.dimen.book_cover_width_88, R.dimen.book_cover_height_124);
                    (new CoverLoadTask<>(host, ivBookCover, coverStyle)).executeWithExecutor(((BookDtlFrag.DtlBookListAdapter) this).executor, coverUrl);
                }
            }
        }

        final TextView tvBookName = rlSimpBookListItem.findViewById(R.id.tvBookName);
        if(tvBookName != null) {
            if(showName) {
                tvBookName.setVisibility(View.VISIBLE);
                tvBookName.setText(item.getTitle());
            }
            else {
                tvBookName.setVisibility(View.GONE);
            }
        }

        final int pressedColor = ContextCompat.getColor(rlSimpBookListItem.getContext(), R.color.C1_pressed_light);
        // Listeners are set on every bind because recycled views would otherwise keep the previous
        // item's listeners.
        rlSimpBookListItem.setOnTouchListener(new app.ui2.TouchEffectListener(R.id.ivBookCover, pressedColor, null));
        rlSimpBookListItem.setOnClickListener(new BookDtlClickListener(this, item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View rootView = host.getThemedInflater().inflate(R.layout.v3_rl_simp_hor_book_list_item, parent, false);
        return new ItemViewHolder(rootView);
    }
}
