package net.peldanix.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base adapter that works on items: subclasses override the item variants of getView,
 * getItemViewType and onItemClick instead of the position ones.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {

    /**
     * Items with a list identity, used for getItemId.
     */
    public interface Identifiable {
        long getId();
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        // Without an id the position is used, so the id changes when items are inserted or
        // removed.
        return item instanceof Identifiable ? ((Identifiable) item).getId() : position;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem must not return null here, because the item variant takes @NotNull.
        return getItemViewType(getItem(position));
    }

    /**
     * Any value returned must be below getViewTypeCount. Adding types means raising that count
     * too.
     */
    public int getItemViewType(@NotNull T item) {
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem must not return null here, because the item variant takes @NotNull.
        return getView(getItem(position), convertView, parent);
    }

    /**
     * Subclasses that override getView(int, View, ViewGroup) instead still call it through super,
     * so the default leaves the view as it is.
     */
    @Nullable
    public View getView(@NotNull T item, @Nullable View convertView, ViewGroup parent) {
        return convertView;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A footer row (e.g. the "load more" spinner) lies past the last item.
        if (position < getCount())
            onItemClick(parent, view, getItem(position));
    }

    public void onItemClick(AdapterView<?> parent, View view, T item) {
    }
}
