// Stand-in for HorizontalVariableListView's it.sephiroth.android.library.widget.HListView: the
// horizontal list used in layouts (the work is done in AbsHListView).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * No dividers, no headers.
 */
public class HListView extends AbsHListView {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
