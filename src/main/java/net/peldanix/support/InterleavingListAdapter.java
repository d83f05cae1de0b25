/*
 * Merges several child adapters into one list, ordered by a comparator, as if they were one sorted
 * sequence. Positions are mapped lazily: getInterleavedItem extends interleavedItems with (adapter
 * index, child position) pairs on demand, advancing one cursor per child in nextItemPosition.
 * Every Adapter method then looks up that pair and delegates to the owning child. When a child
 * reports a change, the observer clears the mapping, the cursors and the cached count, so the next
 * lookup rebuilds them from position 0.
 */
package net.peldanix.support;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InterleavingListAdapter extends BaseAdapter implements RefreshableAdapter, AdapterView.OnItemClickListener {
    @NotNull
    private final Adapter[] adapters;
    @NotNull
    private final int[] nextItemPosition; //position of the next element to use
    @NotNull
    private final Comparator comparator;
    @NotNull
    private final List<Pair<Integer,Integer>> interleavedItems;

    /**
     * Cached sum of child counts; null means it must be recomputed.
     */
    @Nullable
    private Integer count;
    @NotNull
    private final DataSetObserver observer;

    public InterleavingListAdapter(@NotNull Adapter[] adapters, @NotNull Comparator comparator) {
        this.adapters = adapters;
        nextItemPosition = new int[adapters.length];
        this.comparator = comparator;
        interleavedItems = new ArrayList<Pair<Integer, Integer>>();
        observer = new DataSetObserver();

        // The same observer instance is shared by every child, so a change in any child resets the
        // whole merge.
        for (Adapter adapter : adapters)
            adapter.registerDataSetObserver(observer);
    }

    public InterleavingListAdapter(@NotNull Adapter[] adapters, final boolean ascending) {
        // Children's items must be Comparable here; descending order is obtained by swapping the
        // operands.
        this(adapters, new Comparator<Comparable>() {
            @Override
            public int compare(@NotNull Comparable o, @NotNull Comparable o2) {
                return ascending ? o.compareTo(o2) : o2.compareTo(o);
            }
        });

    }

    private void reset() {
        count = null;
        interleavedItems.clear();
        for (int i = 0; i < nextItemPosition.length; i++)
            nextItemPosition[i] = 0;
    }

    /**
     * Each pass of the loop picks, among children that are not exhausted, the one whose next item
     * compares smallest, records it and advances its cursor. A tie keeps the lower child index,
     * since only a result above zero switches. Example, ascending, child 0 holding [1, 4] and
     * child 1 holding [2, 3]: asking for position 2 on an empty cache adds (0,0), (1,0) and (1,1),
     * and returns (1,1), the item 3.
     */
    private Pair<Integer, Integer> getInterleavedItem(int position) {

        while (interleavedItems.size() <= position) {
            //find next adapter to get new item from
            int nextAdapterIndex = -1;
            for (int i = nextAdapterIndex + 1; i < adapters.length; i++) {
                if (nextItemPosition[i] == adapters[i].getCount())
                    continue;
                if (nextAdapterIndex == - 1)
                    nextAdapterIndex = i;
                else if (comparator.compare(adapters[nextAdapterIndex].getItem(nextItemPosition[nextAdapterIndex]), adapters[i].getItem(nextItemPosition[i])) > 0)
                    nextAdapterIndex = i;
            }

            interleavedItems.add(new Pair<Integer, Integer>(nextAdapterIndex, nextItemPosition[nextAdapterIndex]++));
        }
        return interleavedItems.get(position);
    }

    public void refresh() {
        for (Adapter adapter : adapters) {
            // The observer is detached while the child refreshes, so a change the child reports
            // meanwhile does not reach this adapter; a single reset and notify follow the loop.
            adapter.unregisterDataSetObserver(observer);
            ((RefreshableAdapter)adapter).refresh();
            adapter.registerDataSetObserver(observer);
        }
        reset();
        notifyDataSetChanged();
    }

    public int getCount() {
        if (count == null) {
            count = 0;
            for (Adapter adapter : adapters) {
                count += adapter.getCount();
            }
        }
        // The total does not depend on the merge order, so it is computed without building the
        // mapping.
        return count;
    }

    public Object getItem(int i) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        return adapters[item.first].getItem(item.second);
    }

    public long getItemId(int i) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        return adapters[item.first].getItemId(item.second);
    }

    public boolean isEnabled(int i) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        // Children must be ListAdapters for this call, SpinnerAdapters for getDropDownView, and
        // OnItemClickListeners for onItemClick.
        return ((ListAdapter) adapters[item.first]).isEnabled(item.second);
    }

    public int getItemViewType(int i) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        // the adapter index goes into the upper bits so view types of different adapters never collide
        return adapters[item.first].getItemViewType(item.second) | (item.first << 16);
    }

    @Override
    public int getViewTypeCount() {
        // Reserves 65536 types per child. Example: with 3 children this reports 196608, and child
        // 2's type 1 becomes 1 | 131072 = 131073.
        return adapters.length << 16;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        return adapters[item.first].getView(item.second, view, viewGroup);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        Pair<Integer, Integer> item = getInterleavedItem(i);
        return ((SpinnerAdapter)adapters[item.first]).getDropDownView(item.second, view, viewGroup);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The merged position is translated into the child's own position before the click is
        // forwarded; the id is passed through unchanged.
        Pair<Integer, Integer> item = getInterleavedItem(i);
        ((AdapterView.OnItemClickListener)adapters[item.first]).onItemClick(adapterView, view, item.second, l);
    }

    private class DataSetObserver extends android.database.DataSetObserver {
        @Override
        public void onChanged() {
            reset();
            notifyDataSetChanged();
        }
        @Override
        public void onInvalidated() {
            // Invalidation is only forwarded; the cached mapping is kept.
            notifyDataSetInvalidated();
        }
    }

}
