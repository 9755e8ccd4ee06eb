/*
 * Hosts a ViewPager of store content fragments, one per PagerItem. PagerItemList keeps only the
 * category groups that have items, and PagerAdapter2 creates each page's fragment on demand by
 * subFragType and stores it back in the item's content field. Tab clicks go through selectTab,
 * which finds the index by a case-insensitive subFragType match and moves the pager. Page changes
 * reach PagerPageChangeListener, which tracks the page and calls onTabSelected. Both paths need
 * currentAdapter to be set by the subclass and do nothing while it is null.
 */
package app.store.booklist;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.rltab.RlTab;

import java.util.ArrayList;
import java.util.Locale;

import app.common.StatePagerAdapter;
import app.drawer.AdapterHost;
import app.drawer.DrawerFragment;
import app.library.LibraryItem;
import app.theme.ThemeFragment;
import app.track.PageTracker;
import app.ui.fragment.SerializableModel;
import app.util4.StringHelper;
import book.catalog.CategoryGroup;
import book.catalog.CategoryResponse;
import app.store.sort.NewsFragment;
import app.store.sort.StoreFragment;
import app.store.sort.StoreSortBookAndMagFrag;

public abstract class StorePagerFragment<A extends AdapterHost<?>> extends DrawerFragment<A> {
    /**
     * Example: buildTag("B") returns "StorePagerFragment_B".
     */
    public static String buildTag(@NonNull String subFragType) {
        return StorePagerFragment.class.getSimpleName() + "_" + subFragType;
    }

    /**
     * A null parent yields null without a lookup.
     */
    @Nullable
    public ViewPager findPager(@Nullable View parent) {
        if (parent == null) return null;
        return parent.findViewById(R.id.vpPager);
    }

    public static class PagerItemKey extends SerializableModel {
        @Nullable public String key;

        @Override
        @NonNull
        public String toString() {
            return StringHelper.arrayToString(key);
        }
    }

    public static class PagerItem {
        @NonNull public final String subFragType;
        /**
         * Comes from View.generateViewId, so each item gets its own value; getItemId reports it as
         * the page's id.
         */
        public final int viewId;
        @Nullable public final CategoryGroup cate;
        /**
         * Filled in by instantiateItem with the page's fragment, and returned by selectTab.
         */
        @Nullable public ContentFragmentBase<?> content;

        /**
         * subFragType comes from cate.sort, so "B", "M" and "N" pages always carry their
         * CategoryGroup.
         */
        public PagerItem(@NonNull CategoryGroup cate) {
            this.subFragType = cate.sort;

            this.cate = cate;
            this.viewId = View.generateViewId();
        }

        /**
         * Rejects B, M and N because those pages need a category; any other type, such as "Theme",
         * is kept with a null cate.
         */
        public PagerItem(@NonNull String subFragType) {
            switch (subFragType) {
                case "B":
                case "M":
                case "N":
                    throw new IllegalArgumentException("PrtPagerListItem(): Unexpected subFragType <" + subFragType + ">");
                default:
                    this.subFragType = subFragType;
                    this.cate = null;
                    this.viewId = View.generateViewId();
            }
        }
    }

    public static class PagerItemList extends ArrayList<PagerItem> {
        public PagerItemList(
                @NonNull CategoryGroup cate1,
                @NonNull CategoryGroup cate2,
                @NonNull CategoryGroup cate3) {
            // Empty groups are dropped, so indexes shift: if cate2 has no items, cate3's page sits
            // at index 1.
            if (cate1.hasItems()) add(new PagerItem(cate1));
            if (cate2.hasItems()) add(new PagerItem(cate2));
            if (cate3.hasItems()) add(new PagerItem(cate3));
        }

        /**
         * Compares the item types and tag in upper case under Locale.ROOT, so "theme" matches
         * "Theme". It returns the first match or -1, and tag must be non-null.
         */
        public static int indexOfTag(PagerItemList ctl, String tag) {
            tag = tag.toUpperCase(Locale.ROOT);
            String subFragType;
            for (int ii = 0; ii < ctl.size(); ii++) {
                subFragType = ctl.get(ii).subFragType.toUpperCase(Locale.ROOT);
                if (subFragType.equals(tag)) return ii;
            }
            return -1;
        }
    }

    public class PagerTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Views that are not RlTab, and tabs with a null value, are ignored.
            if (!(view instanceof RlTab)) return;
            String val = ((RlTab) view).getVal();
            if (val == null) return;
            StorePagerFragment.this.selectTab(val);
        }
    }

    public class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * position indexes adapter.items, which is the same list the adapter pages over.
         */
        @Override
        public void onPageSelected(int position) {
            PagerAdapter2 adapter = currentAdapter;
            if (adapter == null) return;
            PagerItem item = adapter.items.get(position);

            pageTracker.track(item.subFragType);
            onTabSelected("onPageSelected", item);
            currentAdapter.updateSelection(item.subFragType);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @NonNull public final PageTracker pageTracker = new PageTracker();

    /**
     * Null until the subclass assigns an adapter; selectTab and onPageSelected return early while
     * it is null.
     */
    @Nullable public PagerAdapter2 currentAdapter = null;

    abstract public void onTabSelected(@NonNull String tag, @NonNull PagerItem item);

    @NonNull
    @Override
    public View createView(@NonNull A host, @NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_frag_store, container, false);
    }

    /**
     * Returns the page's fragment, which is null if the adapter has not created that page yet; an
     * unknown key or a missing adapter also gives null.
     */
    @Nullable
    public ContentFragmentBase<?> selectTab(@NonNull String key) {
        PagerAdapter2 adapter = this.currentAdapter;
        if (adapter == null) return null;

        int index = PagerItemList.indexOfTag(adapter.items, key);
        if (index < 0) return null;

        ViewPager vpPager = findPager(getView());
        if (vpPager != null) vpPager.setCurrentItem(index);
        return adapter.items.get(index).content;
    }

    public abstract class PagerAdapter2 extends StatePagerAdapter {
        public final @NonNull PagerItemList items;

        public PagerAdapter2(
                @NonNull PagerItemList items) {
            super(StorePagerFragment.this.getChildFragmentManager());
            this.items = items;
        }

        public void updateSelection(
                @NonNull String sort) {
            ContentFragmentBase<?> frag;
            for (PagerItem item : items) {
                if ((frag = item.content) == null) continue;
                frag.contentKey.equals(sort);
            }
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the list report the position itself; valid ones report the item's
            // generated viewId.
            if (position < 0 || position >= items.size()) return position;
            return items.get(position).viewId;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Uses an exact, case-sensitive match of contentKey against subFragType. Objects that
            // are not ContentFragmentBase, or that have no matching item, report POSITION_NONE.
            if (!(object instanceof ContentFragmentBase)) return POSITION_NONE;
            ContentFragmentBase<?> frag = (ContentFragmentBase<?>) object;
            for (int ii = 0; ii < items.size(); ii++) {
                if (items.get(ii).subFragType.equals(frag.contentKey)) return ii;
            }
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the fragment cached at this position. Otherwise it builds one by subFragType,
            // applies any saved state and registers it in the pending transaction.
            PagerItem item = items.get(position);
            Fragment frag = null;

            if (fragments.size() > position) {
                frag = fragments.get(position);
            }

            if (frag == null) {
                if (curTransaction == null) curTransaction = fragmentManager.beginTransaction();

                // The enclosing fragment must be a StoreFragment, since its mSimpLib goes into
                // every new page's arguments.
                LibraryItem lib = ((StoreFragment) StorePagerFragment.this).mSimpLib;
                switch (item.subFragType) {
                    case "B":
                    case "M":
                        frag = new StoreSortBookAndMagFrag();
                        Bundle args = new Bundle();
                        args.putSerializable("simpLib", lib);
                        args.putSerializable("cate", item.cate);
                        frag.setArguments(args);
                        break;
                    case "N":
                        frag = new NewsFragment();
                        args = new Bundle();
                        args.putSerializable("simpLib", lib);
                        // An N item's category must be a CategoryResponse.NewsCategory for this
                        // cast to succeed.
                        args.putSerializable("cate", (CategoryResponse.NewsCategory) item.cate);
                        frag.setArguments(args);
                        break;
                    case "Theme":
                        frag = new ThemeFragment();
                        args = new Bundle();
                        args.putSerializable("simpLib", lib);
                        frag.setArguments(args);
                        break;
                    default:
                        // Any other type is logged and still gets a StoreSortBookAndMagFrag, whose
                        // cate is null when the item came from the string constructor.
                        Log.e("Dana-E", "PrvPagerAdpt.getItem(): Unexpected item.getSubFragType() <" + item.subFragType + ">");
                        frag = new StoreSortBookAndMagFrag();
                        args = new Bundle();
                        args.putSerializable("simpLib", lib);
                        args.putSerializable("cate", item.cate);
                        frag.setArguments(args);
                        break;
                }

                // Restores state saved for this position, if any, before the fragment is added.
                Fragment.SavedState fss = null;
                if (savedStates.size() > position) {
                    fss = savedStates.get(position);
                }
                if (fss != null) {
                    frag.setInitialSavedState(fss);
                }
                // Pads with nulls so the set below has a slot. Example: with size 1 and position
                // 3, nulls fill indexes 1 to 3 before index 3 is set.
                while (fragments.size() <= position) {
                    fragments.add(null);
                }
                frag.setMenuVisibility(false);
                fragments.set(position, frag);
                curTransaction.add(container.getId(), frag);
            }

            // Every fragment here, new or reused, must extend ContentFragmentBase for this cast;
            // the item keeps it so selectTab can return it.
            item.content = (ContentFragmentBase<?>) frag;
            return item.content;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page belongs to the fragment whose root view is the given view.
            return ((Fragment) object).getView() == view;
        }
    }
}
