/*
 * Adapter over an array of drawable resource ids; it shows each id in an ImageView inflated from a
 * layout, reusing convertView when one is given.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.peldanix.R;
import net.peldanix.support.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GalleryAdapter extends ArrayAdapter<Integer> {
    public GalleryAdapter(@NotNull Context context, @NotNull int[] items) {
        // getView is overridden, so the -1 layout id is not used for item views.
        super(context, -1, ArrayUtil.toObjectsArray(items));
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // Gallery depends on this reuse: it passes its existing views as convertView and ignores
        // the returned view.
        View view = convertView == null ? ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_heads_gallery_renderer, parent, false) : convertView;
        android.widget.ImageView imageView = (android.widget.ImageView) view;
        imageView.setImageResource(getItem(position));
        return view;
    }

    /**
     * Linear search using equals; returns -1 when the id is absent.
     */
    public int indexOf(Integer object) {
        for(int i = 0, c = getCount(); i < c; i++)
            if(getItem(i).equals(object))
                return i;
        return -1;
    }
}
