/*
 * Fragment that lists libraries in a RecyclerView for the library selection activity. newInstance
 * stores a type and an optional library list in the arguments, and createView reads them back to
 * build a LibraryAdapter. Type 0 shows every default library from LibraryList.fromAll. Types 1 and
 * 2 show only those given libraries whose display flag is "Y", and any other type shows nothing.
 * Row clicks go to one of two listeners, both of which end in SelLibAct.onLibraryClicked.
 */
package app.melvatix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import base.BaseFragment;
import decor.DividerDecoration;
import app.library.LibraryList;
import app.library2.LibraryResult;
import app.ui.ViewAnimator;
import app.ui2.ItemViewHolder;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LibraryListFragment extends BaseFragment {
    /**
     * The list is stored as Serializable so it survives fragment recreation. Null is allowed and
     * gives an empty list for types 1 and 2.
     */
    public static LibraryListFragment newInstance(int type, @Nullable LibraryResult.LibraryList libraryList) {
        LibraryListFragment libraryListFragment = new LibraryListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("customerList", libraryList);
        bundle.putInt("type", type);
        libraryListFragment.setArguments(bundle);

        return libraryListFragment;
    }

    @Override
    @NonNull
    public View createView(@NonNull BaseActivity activity, @NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        // The fragment only works when hosted by SelLibAct; any other activity fails this cast.
        SelLibAct selLibAct = (SelLibAct) activity;

        View inflate = inflater.inflate(R.layout.fragment_select_library, viewGroup, false);
        Bundle arguments = getArguments();
        // Arguments are required, so the fragment has to be built through newInstance.
        Objects.requireNonNull(arguments);
        int type = arguments.getInt("type");

        LibraryResult.LibraryList libraryList  = (LibraryResult.LibraryList) arguments.get("customerList");
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.pageadapter_select_library_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(selLibAct.getLocalizedContext()));
        recyclerView.addItemDecoration(new DividerDecoration(0, 1, ContextCompat.getColor(selLibAct, R.color.C11)));
        recyclerView.setAdapter(new LibraryAdapter(selLibAct, type, libraryList));

        return inflate;
    }

    /**
     * Adapter that fills either libraries (types 1 and 2) or defaultLibs (type 0), never both, and
     * leaves the other null.
     */
    public class LibraryAdapter extends RecyclerView.Adapter {
        @NonNull
        public final SelLibAct activity;
        public final int type;
        /**
         * Filtered copy holding only the entries whose display is "Y"; null for type 0, for
         * unknown types, or when no list was given.
         */
        public @Nullable List<LibraryResult.Library> libraries;
        /**
         * Full default list, loaded only for type 0.
         */
        public LibraryList defaultLibs;
        // owning fragment, read by the item click listeners
        final LibraryListFragment fragment = LibraryListFragment.this;

        public LibraryAdapter(SelLibAct selLibAct, int type, @Nullable LibraryResult.LibraryList libraryList) {
            this.activity = selLibAct;
            this.type = type;
            // Example: type 2 with three libraries flagged "Y", "N", "Y" keeps the first and
            // third, so getItemCount returns 2.
            if (type != 0) {
                if ((type == 1 || type == 2) && libraryList != null) {
                    ArrayList arrayList = new ArrayList();
                    Iterator it = libraryList.iterator();
                    while (it.hasNext()) {
                        LibraryResult.Library library = (LibraryResult.Library) it.next();
                        // The match is exact and case-sensitive, so an entry flagged "y" is left
                        // out.
                        if (library.display.equals("Y")) {
                            arrayList.add(library);
                        }
                    }
                    this.libraries = arrayList;
                    return;
                }
                return;
            }
            this.defaultLibs = LibraryList.fromAll(selLibAct.app);
        }

        @Override
        public int getItemCount() {
            // The count follows the constructor: type 0 uses defaultLibs, and types 1 and 2 use
            // libraries. Any other type, or a missing list, gives 0.
            int i = this.type;
            if (i != 0) {
                if ((i == 1 || i == 2) && this.libraries != null) {
                    return this.libraries.size();
                }
            } else if (this.defaultLibs != null) {
                return this.defaultLibs.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ItemViewHolder customerItemHolder = (ItemViewHolder) viewHolder;
            TextView textView = (TextView) customerItemHolder.itemView.findViewById(R.id.tvLibName);
            ViewAnimator.setTintOnTouch(textView, 2011028957);
            // Picks the source by which list holds data, not by type. This agrees with
            // getItemCount because a type 0 adapter has no libraries and a type 1 or 2 adapter has
            // no defaultLibs.
            if (this.libraries == null || this.libraries.size() == 0) {
                if (this.defaultLibs != null) {
                    textView.setText((this.defaultLibs.get(i)).name);
                    // Default rows pass the holder, so the listener resolves the position when
                    // clicked.
                    textView.setOnClickListener(new CustomerItemClickListener(this, customerItemHolder));
                    return;
                }
                return;
            }
            LibraryResult.Library library = this.libraries.get(i);
            // A null entry leaves the recycled row with whatever text and listener it had before.
            if (library != null) {
                textView.setText(library.libName);
                textView.setOnClickListener(new LibraryClickListener(this, library));
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every row uses the same layout; viewType is ignored.
            return new ItemViewHolder(this.activity.getThemedInflater().inflate(R.layout.ll_lib_list_item, viewGroup, false));
        }
    }
}
