// Stand-in for ActionBar-PullToRefresh 0.9's PullToRefreshLayout: a FrameLayout around a scrollable
// child. Once set up, a downward touch pull on a child scrolled to its top shows the header, and a
// pull past scrollDistance of the layout's height starts a refresh, calling the OnRefreshListener
// once. setRefreshing shows or hides the header without calling the listener. A disabled layout
// takes no pulls. The header is the layout's top-most child (the library puts it over the action bar).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    private static final ViewDelegate SCROLLED_TO_TOP = new ViewDelegate() {
        @Override
        public boolean isReadyForPull(View view, float x, float y) {
            return !view.canScrollVertically(-1);
        }
    };

    private final DefaultHeaderTransformer headerTransformer;
    private final int touchSlop;
    private Options options;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private View pulledView;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerTransformer = new DefaultHeaderTransformer(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(headerTransformer.getHeaderView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setUp(Options options, OnRefreshListener listener) {
        this.options = options;
        this.listener = listener;
    }

    /**
     * Typed DefaultHeaderTransformer in this stub; the library returns the HeaderTransformer base
     * type, so calling code there casts to reach DefaultHeaderTransformer methods.
     */
    public DefaultHeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    public final void setRefreshing(boolean refreshing) {
        if (refreshing) {
            this.refreshing = true;
            headerTransformer.showRefreshing();
        } else {
            setRefreshComplete();
        }
    }

    public final void setRefreshComplete() {
        refreshing = false;
        pulling = false;
        headerTransformer.hide();
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return takesPulls() && trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!takesPulls()) {
            return false;
        }
        trackPull(event);
        return true;
    }

    private boolean takesPulls() {
        return isEnabled() && options != null && !refreshing;
    }

    /** Follows one gesture; true while it is a pull. */
    private boolean trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                pulledView = childAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!pulling && y - downY > touchSlop
                        && SCROLLED_TO_TOP.isReadyForPull(pulledView, event.getX(), y)) {
                    pulling = true;
                    downY = y;
                }
                if (pulling) {
                    if (y - downY >= Math.max(touchSlop, options.scrollDistance * getHeight())) {
                        pulling = false;
                        refreshing = true;
                        headerTransformer.showRefreshing();
                        if (listener != null) {
                            listener.onRefreshStarted(pulledView);
                        }
                        return true;
                    }
                    headerTransformer.showPulling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && !refreshing) {
                    headerTransformer.hide();
                }
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    /** The child under the point, a scrollable one first (not a view shown over it). */
    private View childAt(float x, float y) {
        View found = this;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerTransformer.getHeaderView() && child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (child.canScrollVertically(1) || child.canScrollVertically(-1)) {
                    return child;
                }
                if (found == this) {
                    found = child;
                }
            }
        }
        return found;
    }
}
