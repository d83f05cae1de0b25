/*
 * A plain FrameLayout subclass with no added behavior; it only forwards the context and
 * attributes.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.util.AttributeSet;

import org.jetbrains.annotations.NotNull;

public class FrameLayout extends android.widget.FrameLayout {
    public FrameLayout(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
