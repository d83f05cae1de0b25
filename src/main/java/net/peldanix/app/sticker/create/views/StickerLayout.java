/*
 * Sizes and places a sticker view and its shadow from the screen size and fixed border-asset
 * dimensions. layoutSticker fits a box with the border asset's height-to-width ratio into the full
 * screen width and a fraction of the screen height. It then writes that size and margins into the
 * sticker's MarginLayoutParams. initStickerShadow reads those margins back, so it shows the
 * layoutSticker result only when called after it. The two border helpers scale the asset's border
 * thickness to a given drawn width.
 */
package net.peldanix.app.sticker.create.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.support.LayoutUtil;

import org.jetbrains.annotations.NotNull;

public class StickerLayout {





    public static void layoutSticker(@NotNull View sticker, @NotNull Activity activity) {
        int stickerContainerParentScreenWidth = getStickerContainerParentScreenWidth(activity);
        int stickerContainerParentScreenHeight = getStickerContainerParentScreenHeight(activity);

        int borderAssetSizeWidth = activity.getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_width);
        int borderAssetSizeHeight = activity.getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_height);
        // Height over width of the border asset, so 400 px wide by 300 px high gives 0.75.
        float stickerWithBordersRatio = ((float) borderAssetSizeHeight) / ((float) borderAssetSizeWidth);
        // Both the rectangle and the size come from the same container size and ratio, so the
        // margins and the width and height agree.
        Rect fitRect = LayoutUtil.getFitRect(stickerContainerParentScreenWidth,stickerContainerParentScreenHeight, stickerWithBordersRatio, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Point fitSizePoint = LayoutUtil.getFitSize(stickerContainerParentScreenWidth,stickerContainerParentScreenHeight, stickerWithBordersRatio);

        // The cast needs the sticker's parent to supply MarginLayoutParams, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams stickerLayout = (ViewGroup.MarginLayoutParams) sticker.getLayoutParams();
        stickerLayout.width = fitSizePoint.x;
        stickerLayout.height = fitSizePoint.y;
        LayoutUtil.copyMargins(fitRect, stickerLayout);
        sticker.setLayoutParams(stickerLayout);
    }

    private static int getStickerContainerParentScreenWidth(@NotNull Activity activity) {
        return Config.getScreenWidth(activity) ;
    }

    private static int getStickerContainerParentScreenHeight(@NotNull Activity activity) {
        // The available height is a fraction of the screen height, cut down to a whole pixel
        // count.
        return (int) ((Config.getScreenHeight(activity) * Config.getFloat(activity, R.fraction.navigation_percent_left_height)));
    }

    public static void initStickerShadow(@NotNull ViewGroup root, int stickerViewId, @NotNull Activity activity) {
        View sticker = root.findViewById(stickerViewId);
        ViewGroup.MarginLayoutParams stickerLayout = (ViewGroup.MarginLayoutParams) sticker.getLayoutParams();
        int stickerShadowThickness = activity.getResources().getDimensionPixelSize(R.dimen.edit_sticker_shadow_asset_thickness);

        Drawable shadowDrawable = activity.getResources().getDrawable(R.drawable.sticker_shadow);
        Rect rect = new Rect();
        // The shadow starts from the sticker's current margins, so it follows whatever
        // layoutSticker last set.
        LayoutUtil.copyMargins(stickerLayout, rect);

        // Shifts the top down by the offset from getStickerContainerParentTop, so the shadow lines
        // up with the sticker in the root's coordinates.
        rect.top += getStickerContainerParentTop(activity);

        // Smaller insets let the shadow spread one thickness past the sticker on every side.
        rect.top -= stickerShadowThickness;
        rect.right -= stickerShadowThickness;
        rect.left -= stickerShadowThickness;
        rect.bottom -= stickerShadowThickness;

        InsetDrawable insetDrawable = new InsetDrawable(shadowDrawable, rect.left, rect.top, rect.right, rect.bottom) {
            @Override
            public boolean getPadding(@NotNull Rect padding) {
                padding.set(0,0,0,0);
                return false;
            }
        };
        root.setBackgroundDrawable(insetDrawable);
    }

    private static int getStickerContainerParentTop(@NotNull Activity activity) {
        return (int) (Config.getScreenHeight(activity) * Config.getFloat(activity, R.fraction.navigation_percent_height));
    }

    /**
     * With width 200, thickness 10 and a height/width ratio of 1.5, the inner 180 gives 270, so
     * the result is 290.
     */
    public static int getStickerWithBorderHeight(int width,@NotNull Context context) {
        int thickness = getScaledBorderThickness(width, context);
        int stickerSizeWidth = width - 2 * thickness;
        int stickerSizeHeight = (int) (Config.getStickerAspectRatioHW(context) * stickerSizeWidth);
        return stickerSizeHeight + 2 * thickness;
    }

    /**
     * The border thickness scales with width relative to the asset width: asset width 400,
     * thickness 20 and width 200 give a scale of 0.5 and 10 px.
     */
    public static int getScaledBorderThickness(int width, @NotNull Context context) {
        int borderAssetWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_width);
        float scaleWidth = ((float) width) / (borderAssetWidth);
        int borderAssetThickness = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_thickness);
        return (int) (borderAssetThickness * scaleWidth);
    }



}
