/*
 * HorizontalScrollView that reports each scroll position change to one optional listener, after
 * the superclass has handled it.
 */
package net.peldanix.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TimelineHorizontalScrollView extends HorizontalScrollView {

    public interface TimelineScrollViewListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private TimelineScrollViewListener timelineScrollViewListener;

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A single listener is held; setting one replaces the previous, and null stops forwarding.
     */
    public void setTimelineScrollViewListener(TimelineScrollViewListener listener) {
        timelineScrollViewListener = listener;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the new and the previous horizontal and vertical offsets
        // unchanged.
        if (timelineScrollViewListener != null)
            timelineScrollViewListener.onScroll(l, t, oldl, oldt);
    }
}
