/*
 * Turns a table of contents into catalog rows, one per entry of the OutlineList converted from the
 * TocList. Row text comes from getItem, which returns displayName instead of title only when the
 * host's locale tag is the simplified-Chinese tag and the book is a simple book. The first
 * constructor stores the page-number list and leaves page null. The second takes a BookContext,
 * and when that is non-null each row's page column is hidden.
 */
package app.catalog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library2.LibraryData;
import app.model3.Book;
import app.toc.BookContext;
import app.toc.TocList;
import app.util3.LocaleTags;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewHolder", "InflateParams"}) 
public class TocAdapter extends BaseAdapter {
	
	@Nullable
	public final BookContext page;

    @NonNull
    public final CatalogPanel.CatalogHost host;
	@NonNull
	public OutlineList data;
	public LayoutInflater inflater;
	@Nullable
	public List<Integer> bookmarkList = new ArrayList<>();

	@NonNull
    public final Book settings;

	public TocAdapter(
			@NonNull final CatalogPanel.CatalogHost host, @NonNull final TocList tocList,
			@NonNull final List<Integer> pageNumberList, @NonNull final Book settings
	) {
		super();

		this.host = host;

		this.inflater = LayoutInflater.from(host.getActivity());
        this.data = OutlineList.from(tocList);

        this.page = null;

        this.bookmarkList = pageNumberList;

		this.settings = settings;
	}
	
	public TocAdapter(
			@NonNull final CatalogPanel.CatalogHost host, @NonNull final TocList tocList,
			@Nullable final BookContext page, @NonNull final Book settings
	) {
		super();

		this.host = host;

        this.inflater = LayoutInflater.from(host.getActivity());
        this.data = OutlineList.from(tocList);
		this.page = page;
		this.settings = settings;
	}
	
	@Override
    public int getCount() { 
		return this.data.size();
	}

	@Override
	public long getItemId(final int arg0) { return 0; }

	@Override
	public String getItem(final int pos) {
		final OutlineItem item = data.get(pos);

		// settings must be a LibraryData.LendFormat here, or the cast throws ClassCastException.
		if (this.host.getSettings().getLocaleTag().equals(LocaleTags.simplifiedChineseTag)
				&& ((LibraryData.LendFormat) this.settings).isSimpleBook()) {
			return item.displayName;
		}

		return item.title;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// A fresh row is inflated per call, so convertView is never reused.
		convertView = this.inflater.inflate(R.layout.reader_catalog_row, null);
		// ADT-specified: but lint complains about "InflateParams"		
				
		((TextView) convertView.findViewById(R.id.catalog_row_tv))
				.setText(this.getItem(position));

		// INVISIBLE, unlike GONE, keeps the page column's space, so the title text keeps the same
		// layout in every row.
		if (this.page != null) {
			((TextView) convertView.findViewById(R.id.catalog_row_page)).
					setVisibility(android.view.View.INVISIBLE);
		}

		return convertView;
	}
}
