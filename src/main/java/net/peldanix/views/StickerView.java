/*
 * Shows a sticker image from either a network URL or a bitmap, and puts a border drawable behind
 * it each time the image changes. The view height is worked out from its width, so the sticker
 * keeps its aspect ratio inside a border whose thickness scales with the width. The hasBitmap and
 * hasUrl flags are set by the image setters. setImageResource reads them to decide whether the
 * broken-image placeholder may replace the current image.
 */
package net.peldanix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import net.peldanix.R;
import net.peldanix.app.sticker.create.drawable.BitmapDrawable;
import net.peldanix.drawable.AutoScaleDrawable;

import org.jetbrains.annotations.NotNull;

public class StickerView extends NetworkImageView {
	private boolean hasBitmap;
	private boolean hasUrl;
	private int brokenImageResId;
	private int borderResId;

	private static float getStickerAspectRatioHW(@NotNull Context context) {
		TypedValue typedValue = new TypedValue();
		context.getResources().getValue(R.fraction.sticker_aspect_ratio_hw, typedValue, false);
		return typedValue.getFloat();
	}

	public StickerView(@NotNull Context context, @NotNull AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The borderDrawable and brokenImage attributes fall back to the app's default border
		// shape and broken sticker drawable when the layout leaves them out.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StickerView, defStyle, 0);

		borderResId = typedArray.getResourceId(R.styleable.StickerView_borderDrawable, R.drawable.sticker_border_shape);
		brokenImageResId = typedArray.getResourceId(R.styleable.StickerView_brokenImage, R.drawable.broken_sticker);
		typedArray.recycle();
		// The broken image is used both while a URL is loading and when it fails.
		setDefaultImageResId(brokenImageResId);
		setErrorImageResId(brokenImageResId);
		setScaleType(ScaleType.FIT_XY);
	}

	private void setPaddingToBorder(int viewWidth) {
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Drawables of the sticker-create BitmapDrawable type are passed through unchanged. Any
		// other drawable is wrapped so it scales from the sticker width and height dimensions.
		if (d != null && !(d instanceof BitmapDrawable)) {
			d = new AutoScaleDrawable(d,
					getResources().getDimensionPixelSize(R.dimen.sticker_width),
					getResources().getDimensionPixelSize(R.dimen.sticker_height));
			int w = getRight() - getLeft();
			int h = getBottom() - getTop();
			// Before layout the frame is zero-sized, so the bounds come from the layout params
			// instead.
			if ((w == 0 || h == 0) && getLayoutParams() != null) {
				w = MeasureSpec.getSize(getLayoutParams().width);
				h = MeasureSpec.getSize(getLayoutParams().height);
			}
			d.setBounds(0, 0, w, h);
		}
		super.setBackgroundDrawable(d);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	private int getScaledBorderThickness(int width) {
		int borderAssetWidth = getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_width);
		// Example: with width 300, border asset width 150 and asset thickness 10, the scale is 2.0
		// and the thickness is 20.
		float scale = (float) width / borderAssetWidth;
		int padding = getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_thickness);
		return (int) (padding * scale);
	}

	private int getViewHeight(int viewWidth) {
		int borderThickness = getScaledBorderThickness(viewWidth);
		int stickerWidth = viewWidth - (borderThickness * 2);
		// Continuing the example with a ratio of 0.75: the sticker width is 300 − 40 = 260, 0.75 ×
		// 260 = 195, and adding 40 for both borders gives a height of 235.
		return ((int) (getStickerAspectRatioHW(getContext()) * stickerWidth)) + (borderThickness * 2);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		setPaddingToBorder(r - l);
		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		hasUrl = !TextUtils.isEmpty(url);
		// Setting the placeholder first passes the setImageResource check, because hasUrl is
		// already true.
		if (hasUrl) {
			setImageResource(brokenImageResId);
		}
		super.setImageUrl(url, imageLoader);
		setBackgroundResource(borderResId);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		hasBitmap = bm != null;
		super.setImageBitmap(bm);
		setBackgroundResource(borderResId);
	}

	@Override
	public void setImageResource(int resId) {
		// The call is skipped only when a bitmap was set directly, no URL is set, and the request
		// is the broken image. This keeps the placeholder from replacing a bitmap.
		if (!hasBitmap || hasUrl || resId != brokenImageResId) {
			super.setImageResource(resId);
			setBackgroundResource(borderResId);
		}
	}

	@Override
	public void setLayoutParams(@NotNull ViewGroup.LayoutParams params) {
		if (MeasureSpec.getMode(params.width) == MeasureSpec.EXACTLY ||
				MeasureSpec.getMode(params.width) == MeasureSpec.UNSPECIFIED) {
			// The width's size is used to compute the matching height. The height keeps its own
			// mode.
			params.height = MeasureSpec.makeMeasureSpec(
					getViewHeight(MeasureSpec.getSize(params.width)), MeasureSpec.getMode(params.height));
		}
		super.setLayoutParams(params);
	}

}
