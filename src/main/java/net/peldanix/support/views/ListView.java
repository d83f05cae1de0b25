/*
 * Declares a list view that adds nothing to the platform list view and only passes the context and
 * attributes to it.
 */
package net.peldanix.support.views;

import android.content.Context;
import android.util.AttributeSet;

public class ListView
        extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
