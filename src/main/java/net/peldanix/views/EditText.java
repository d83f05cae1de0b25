/*
 * Declares an edit text that, after normal construction, gets the same alternate text, hint and
 * font handling that the package's text view reads from layout attributes.
 */
package net.peldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import org.jetbrains.annotations.NotNull;

public class EditText extends android.widget.EditText {

    public EditText(@NotNull Context context, @NotNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This runs after the superclass constructor, so any alternate text set here replaces the
        // plain text attribute.
        TextView.updateAltAttributes(this, context, attrs);
    }

    public EditText(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        TextView.updateAltAttributes(this, context, attrs);
    }

}
