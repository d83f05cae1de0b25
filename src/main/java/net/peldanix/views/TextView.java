/*
 * Applies alternate text, hint and custom fonts from layout attributes to text views. The edit
 * text in this package uses the same path. The fonts manager is a static field that static
 * injection fills.
 */
package net.peldanix.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.support.FontsManager;

import org.jetbrains.annotations.NotNull;

public class TextView extends android.widget.TextView {
	/**
	 * This must be injected before any view with a font attribute is built, or the font calls will
	 * dereference null.
	 */
	@Inject static FontsManager fontsManager;

	static void updateAltAttributes(@NotNull android.widget.TextView textView,
	                                @NotNull Context context,
	                                @NotNull AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(
				attrs, R.styleable.AltAttributes, 0, 0);
		// This flag is read in its own pass so that it is known before the loop over the text
		// attributes.
		boolean useAltAttrs = typedArray.getBoolean(R.styleable.AltAttributes_useAltAttrs, false);
		typedArray.recycle();

		typedArray = theme.obtainStyledAttributes(
				attrs, R.styleable.AltTextAttributes, 0, 0);
		String fontFamily = null;
		String fontAsset = null;
		int attr;
		int attrCount = typedArray.getIndexCount();
		// Only the attributes actually present in the layout are visited, so a missing one keeps
		// its null default.
		for (int i = 0; i < attrCount; ++i) {
			attr = typedArray.getIndex(i);
			// indices within R.styleable.AltTextAttributes
			switch (attr) {
				case R.styleable.AltTextAttributes_altText:
					// The alternate text and hint are applied only when useAltAttrs is true. The
					// font attributes are applied either way.
					if (useAltAttrs) {
						textView.setText(typedArray.getString(attr));
					}
					break;
				case R.styleable.AltTextAttributes_altTextHint:
					if (useAltAttrs) {
						textView.setHint(typedArray.getString(attr));
					}
					break;
				case R.styleable.AltTextAttributes_textFontFamily:
					fontFamily = typedArray.getString(attr);
					break;
				case R.styleable.AltTextAttributes_textFontPath:
					fontAsset = typedArray.getString(attr);
					break;
			}
		}
		typedArray.recycle();

		if (fontAsset != null || fontFamily != null) {
			// When both are given, the font family is used and the font path is ignored.
			if (fontFamily != null) {
				fontsManager.setFontFamily(textView, fontFamily);
			} else if (fontAsset != null) {
				fontsManager.setFontAsset(textView, fontAsset);
			}
		}
	}

	public TextView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This runs after the superclass has applied the standard attributes, so alternate values
		// override them.
		updateAltAttributes(this, context, attrs);
	}

	public TextView(@NotNull Context context, @NotNull AttributeSet attrs) {
		super(context, attrs);
		updateAltAttributes(this, context, attrs);
	}

	@Override
	protected void onDraw(@NotNull Canvas canvas) {
		super.onDraw(canvas);
	}
}
