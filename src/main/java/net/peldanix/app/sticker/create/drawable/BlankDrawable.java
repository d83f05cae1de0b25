package net.peldanix.app.sticker.create.drawable;

import android.graphics.drawable.ColorDrawable;

/**
 * A drawable that draws nothing, e.g. a list selector that shows no highlight.
 */
public class BlankDrawable extends ColorDrawable {
}
