package net.peldanix.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * App-wide cache of the typefaces set on text views through their font attributes. It remembers
 * which view uses which asset, so updateFonts can apply it again to an inflated view tree.
 */
public class FontsManager {

    /**
     * The cache is keyed by asset path. All views using one path share one typeface.
     */
    private final Map<String, Typeface> assetTypefaces = new HashMap<String, Typeface>();
    /**
     * Weak keys mean a remembered view isn't kept alive. Its entry goes once the view is
     * collected.
     */
    private final Map<TextView, String> viewAssets = new WeakHashMap<TextView, String>();

    public void setFontFamily(@NotNull TextView view, @NotNull String family) {
        Typeface current = view.getTypeface();
        // The current bold or italic style is kept. A view with no typeface gets NORMAL.
        view.setTypeface(Typeface.create(family, current == null ? Typeface.NORMAL : current.getStyle()));
    }

    public void setFontAsset(@NotNull TextView view, @NotNull String assetPath) {
        // The path is remembered before loading, so a failed load is tried again on updateFonts.
        viewAssets.put(view, assetPath);
        applyFontAsset(view, assetPath);
    }

    /**
     * Drops the cached typeface; views using it get it loaded again on their next updateFonts.
     */
    public void clearFontAsset(@NotNull String assetPath) {
        assetTypefaces.remove(assetPath);
    }

    public void updateFonts(@NotNull ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); ++i) {
            View child = root.getChildAt(i);
            // Groups are walked recursively. Views with no remembered asset are left alone.
            if (child instanceof ViewGroup) {
                updateFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                String assetPath = viewAssets.get(child);
                if (assetPath != null)
                    applyFontAsset((TextView) child, assetPath);
            }
        }
    }

    private void applyFontAsset(@NotNull TextView view, @NotNull String assetPath) {
        Typeface typeface = getFontAsset(view.getContext(), assetPath);
        if (typeface != null)
            view.setTypeface(typeface);
    }

    /**
     * Null when the asset can't be read; the view then keeps its font.
     */
    @Nullable
    private Typeface getFontAsset(@NotNull Context context, @NotNull String assetPath) {
        Typeface typeface = assetTypefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                // Only successful loads are cached. A failing path is tried again on every call.
                assetTypefaces.put(assetPath, typeface);
            } catch (RuntimeException e) {
                Log.w("FontsManager", "Can't load font asset " + assetPath, e);
            }
        }
        return typeface;
    }
}
