/*
 * Adapter that loads its items in fixed-size pages through an ItemLoader and keeps them in a map
 * keyed by page index. A page that has been requested but not delivered holds
 * Collections.EMPTY_LIST, and this placeholder is checked by identity. getCount requests page 0
 * when nothing is loaded. getView requests the next page when a row of the last page is shown and
 * that page is full. The loader reports back through itemsLoaded, which stores the page and drops
 * every later page.
 */
package net.peldanix.support;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PagedListAdapter<T> extends GenericAdapter<T> implements RefreshableAdapter {

    public interface ItemLoader<T> {
        void loadItems(int pageIndex, int pageSize, T lastItem);
    }

    @NotNull
    private final Map<Integer, List<T>> pages;
    private final int pageSize;
    @NotNull
    private final ItemLoader loader;

    public PagedListAdapter(int pageSize, ItemLoader loader) {
        assert pageSize > 0;
        this.pageSize = pageSize;
        this.loader = loader;
        pages = new HashMap<Integer, List<T>>();
    }

    public PagedListAdapter(int pageSize) {
        assert pageSize > 0;
        this.pageSize = pageSize;
        // subclasses using this constructor are expected to implement ItemLoader themselves
        loader = (ItemLoader) this;
        pages = new HashMap<Integer, List<T>>();
    }

    @SuppressWarnings("unchecked")
    private void loadNextPage(T lastItemOnPage) {
        // The placeholder is stored before the loader is called, so the count stays stable and
        // getView does not request the same page again, since an empty last page is never full.
        pages.put(pages.size(), Collections.EMPTY_LIST);
        loader.loadItems(pages.size() - 1, pageSize, lastItemOnPage);
    }

    /**
     * page must be one already requested. Storing a page discards all later pages, so reloading
     * page 0 clears everything after it. A null result removes the placeholder only for a page
     * above 0 that is still pending; page 0 stays, counting as empty.
     */
    public void itemsLoaded(int page, @Nullable List list) {
        assert (page < pages.size());
        if (list != null) {
            assert (list.size() <= pageSize);
            pages.put(page, list);
            while (pages.size() > page + 1)
                pages.remove(pages.size() - 1);
            notifyDataSetChanged();
        } else if (page > 0 && pages.get(page) == Collections.EMPTY_LIST)
            pages.remove(page);
    }

    @Override
    public void refresh() {
        assert Looper.myLooper() == Looper.getMainLooper();
        pages.clear();
        notifyDataSetChanged();
    }

    public void loadMoreItems(@NotNull ItemLoader loader) {
        assert pages.size() > 0 && pages.get(pages.size() - 1) != Collections.EMPTY_LIST;
        // Reloads the current last page through the given loader, passing the last item of the
        // page before it. Example with pageSize 20 and two pages: the cursor is item (2 - 1) * 20
        // - 1 = 19. The map is not changed here.
        loader.loadItems(pages.size() - 1, pageSize, pages.size() == 1 ? null : getItem((pages.size() - 1) * pageSize - 1));
    }

    @Override
    public int getCount() {
        if (pages.size() == 0)
            loadNextPage(null);
        // Full pages plus the size of the last one. Example: pageSize 20, three pages with the
        // last holding 5: 60 - 15 = 45. A pending page contributes 0.
        return pageSize * pages.size() - (pageSize - pages.get(pages.size() - 1).size());
    }

    @NotNull
    @Override
    public T getItem(int i) {
        // Example: pageSize 20 and i = 45 read page 2, index 5.
        return pages.get(i / pageSize).get(i % pageSize);
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position / pageSize == pages.size() - 1 && pages.get(pages.size() - 1).size() == pageSize)
            loadNextPage(getItem(getCount() - 1));
        return super.getView(position, convertView, parent);
    }

    public int getPageSize() {
        return pageSize;
    }
}
