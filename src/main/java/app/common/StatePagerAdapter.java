/*
 * Fragment-based PagerAdapter that keeps each page's saved fragment state by position and moves
 * that state with its item when the data set changes. destroyItem saves a removed fragment's
 * instance state and queues its removal in a shared transaction, which finishUpdate commits and
 * runs at once. notifyDataSetChanged compares the ids from getItemId with those recorded earlier
 * and rebuilds the position-indexed state and fragment lists for the new order. saveState and
 * restoreState carry the ids, saved states and held fragments in a Bundle, and setPrimaryItem
 * keeps the menu visible for the current page alone.
 */
package app.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class StatePagerAdapter extends PagerAdapter
{

    /**
     * Prefix of the bundle keys for held fragments, followed by their position, as in "f2";
     * restoreState parses the digits after it.
     */
    private static final String __PREFIX_FRAGMENT = "f";
    public final FragmentManager fragmentManager;
    public FragmentTransaction curTransaction = null;
    /**
     * The item id at each position as last seen; notifyDataSetChanged compares against these to
     * find moved items.
     */
    public long[] itemIds = new long[0];
    /**
     * Saved states and held fragments indexed by position; both lists may be shorter than the page
     * count and hold null where nothing is kept.
     */
    public ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public Fragment curPrimary = null;

    public abstract long getItemId(int position);

    /**
     * Records the id of every current item; getCount and getItemId are called from here, before
     * any subclass constructor body has run.
     */
    public StatePagerAdapter(FragmentManager mgr)
    {
        this.fragmentManager = mgr;
        itemIds = new long[getCount()];
        for (int i = 0; i < itemIds.length; ++i)
        {
            itemIds[i] = getItemId(i);
        }
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null)
        {
            curTransaction = fragmentManager.beginTransaction();
        }

        // The position comes from getItemPosition, not the position argument; a negative result
        // (POSITION_UNCHANGED or POSITION_NONE) saves nothing and just removes the fragment.
        int oldPosition = getItemPosition(object);
        if (oldPosition >= 0)
        {
            // Pads with nulls so set() can reach oldPosition: a list of size 1 and position 3
            // gains nulls at 1, 2 and 3.
            while(savedStates.size() <= oldPosition)
            {
                savedStates.add(null);
            }

            while(fragments.size() <= oldPosition)
            {
                fragments.add(null);
            }

            savedStates.set(oldPosition, fragmentManager.saveFragmentInstanceState(fragment));
            // The fragment reference is dropped because the fragment is being removed; only its
            // saved state stays.
            fragments.set(oldPosition, null);
        }

        curTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        if (curTransaction != null)
        {
            // commitAllowingStateLoss avoids an exception when the host state is already saved,
            // and executePendingTransactions applies the removals before the pager continues.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        int count = getCount();
        long[] newItemIds = new long[count];
        for (int i = 0;i < newItemIds.length; ++i)
        {
            newItemIds[i] = getItemId(i);
        }

        if (!Arrays.equals(itemIds, newItemIds))
        {
            ArrayList<Fragment.SavedState> newSavedStates = new ArrayList<Fragment.SavedState>();
            ArrayList<Fragment> newFragments = new ArrayList<Fragment>();

            for (int i = 0;i < itemIds.length; ++i)
            {
                // -2 marks an id that no longer exists, whose state and fragment are then dropped.
                int newPos = -2;
                // Linear search for each old id, costing old count times new count. With old ids
                // [10,20,30] and new [30,10], position 0 moves to 1, 2 moves to 0, and 20's state
                // is discarded.
                for (int j = 0; j < newItemIds.length; ++j)
                {
                    if (itemIds[i] == newItemIds[j])
                    {
                        newPos = j;
                        break;
                    }
                }
                if (newPos >= 0)
                {
                    if (i < savedStates.size())
                    {
                        Fragment.SavedState savedState = savedStates.get(i);
                        if (savedState != null)
                        {
                            while (newSavedStates.size() <= newPos)
                            {
                                newSavedStates.add(null);
                            }

                            newSavedStates.set(newPos, savedState);
                        }
                    }
                    if (i < fragments.size())
                    {
                        Fragment f = fragments.get(i);
                        if (f != null)
                        {
                            while (newFragments.size() <= newPos)
                            {
                                newFragments.add(null);
                            }

                            newFragments.set(newPos, f);
                        }
                    }
                }
            }

            // Swapped only after both lists are rebuilt; when the ids are unchanged the old lists
            // stay as they are.
            itemIds = newItemIds;
            savedStates = newSavedStates;
            fragments = newFragments;
        }

        // The pager is notified after the remap, so it sees the new positions.
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        if (state != null)
        {
            Bundle bundle = (Bundle) state;
            // The class loader is needed to unparcel the Fragment.SavedState entries.
            bundle.setClassLoader(loader);
            itemIds = bundle.getLongArray("itemids");
            // A bundle without "itemids", which saveState writes when there are no ids, restores
            // as an empty array.
            if (itemIds == null) itemIds = new long[0];
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();

            if (fss != null)
            {
                for (int i = 0; i < fss.length; i++)
                {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }

            Iterable<String> keys = bundle.keySet();

            for (String key : keys)
            {
                // Only the "f<index>" keys written by saveState start with this prefix; "itemids"
                // and "states" are skipped.
                if (key.startsWith(__PREFIX_FRAGMENT))
                {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null)
                    {
                        while (fragments.size() <= index)
                        {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // selects one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState()
    {
        Bundle state = new Bundle();

        // Empty arrays and lists are left out of the bundle; restoreState treats their absence as
        // empty.
        if (itemIds.length > 0)
        {
            state.putLongArray("itemids", itemIds);
        }

        if (savedStates.size() > 0)
        {
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < fragments.size(); ++i)
        {
            Fragment f = fragments.get(i);
            if (f != null)
            {
                String key = __PREFIX_FRAGMENT + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment) object;
        // Only the current primary fragment shows its menu; a null object hides the previous one
        // and clears curPrimary.
        if (fragment != curPrimary)
        {
            if (curPrimary != null)
            {
                curPrimary.setMenuVisibility(false);
            }
            if (fragment != null)
            {
                fragment.setMenuVisibility(true);
            }
            curPrimary = fragment;
        }
    }
}
