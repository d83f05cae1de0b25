// Stand-in for HorizontalVariableListView's it.sephiroth.android.library.widget.AbsHListView: a
// horizontal list on a ListAdapter that makes views only for the positions in sight (recycling them
// by view type), so an endless adapter costs nothing more. It scrolls by touch drag and fling,
// smoothScrollBy and setSelection, reports scroll states and item clicks, and draws its selector
// behind a pressed item.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Unlike the real class, this stub has no choice modes, long clicks or keyboard navigation.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ListAdapter adapter;
    private OnScrollListener onScrollListener;
    private Drawable selector;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int firstPosition;
    private int firstLeft;
    private boolean rebuild;
    private int scrollerX;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int pressedIndex = -1;
    private long downTime = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int dx = scroller.getCurrX() - scrollerX;
                scrollerX = scroller.getCurrX();
                if (dx != 0 && !scrollContentBy(dx)) {
                    scroller.forceFinished(true);
                }
                if (!scroller.isFinished()) {
                    postDelayed(this, 16);
                    return;
                }
            }
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        firstLeft = getPaddingLeft();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrap.clear();
        removeAllViewsInLayout();
        firstPosition = 0;
        firstLeft = getPaddingLeft();
        rebuild = true;
        requestLayout();
    }

    /** Puts the item at position at the list's left edge. */
    @Override
    public void setSelection(int position) {
        stopScroll();
        firstPosition = Math.max(0, Math.min(position, itemCount() - 1));
        firstLeft = getPaddingLeft();
        rebuild = true;
        requestLayout();
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** Scrolls distance pixels (positive: towards later items) over duration ms, then reports IDLE. */
    public void smoothScrollBy(int distance, int duration) {
        removeCallbacks(scrollStep);
        scroller.startScroll(0, 0, distance, 0, duration);
        scrollerX = 0;
        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
        post(scrollStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && itemCount() > 0) {
            int padding = getPaddingTop() + getPaddingBottom();
            View child = obtainView(Math.min(firstPosition, itemCount() - 1));
            measureItem(child, MeasureSpec.makeMeasureSpec(Math.max(0, height - padding), heightMode));
            int wanted = child.getMeasuredHeight() + padding;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            recycleView(child);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = itemCount();
        if (rebuild || count == 0) {
            while (getChildCount() > 0) {
                recycle(0);
            }
            rebuild = false;
            firstPosition = Math.max(0, Math.min(firstPosition, count - 1));
        } else {
            int x = firstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child, contentHeightSpec());
                child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
        if (count > 0) {
            fill();
            clampEdges();
        }
        reportScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (selector != null && pressedIndex >= 0 && pressedIndex < getChildCount()) {
            View child = getChildAt(pressedIndex);
            selector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            selector.setState(PRESSED_ENABLED_STATE_SET);
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackTouch(event, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackTouch(event, true);
        return true;
    }

    /** Follows one gesture; true while it drags the list. Item clicks are taken only when own. */
    private boolean trackTouch(MotionEvent event, boolean own) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getEventTime() == downTime) {
                    break; // the same down seen by onInterceptTouchEvent, then by onTouchEvent
                }
                downTime = event.getEventTime();
                downX = x;
                lastX = x;
                dragging = !scroller.isFinished();
                stopScroll();
                if (dragging) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                // Unlike the real list, the child itself is not set pressed and no long click
                // follows. Only the selector marks the press.
                pressedIndex = dragging ? -1 : indexAt(x, event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    lastX = x;
                    pressedIndex = -1;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging && Math.round(lastX - x) != 0) {
                    scrollContentBy(Math.round(lastX - x));
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    fling(-(int) velocityTracker.getXVelocity());
                } else if (own && pressedIndex >= 0 && pressedIndex < getChildCount()) {
                    int position = firstPosition + pressedIndex;
                    if (adapter.isEnabled(position)) {
                        performItemClick(getChildAt(pressedIndex), position, adapter.getItemId(position));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
            default:
                break;
        }
        return dragging;
    }

    private void endTouch() {
        dragging = false;
        pressedIndex = -1;
        velocityTracker.recycle();
        velocityTracker = null;
        invalidate();
    }

    private void fling(int velocity) {
        if (Math.abs(velocity) < minFlingVelocity) {
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            return;
        }
        scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
        scrollerX = 0;
        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
        post(scrollStep);
    }

    private void stopScroll() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
    }

    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the content dx pixels left (right when negative); false when it could not move. */
    private boolean scrollContentBy(int dx) {
        if (getChildCount() == 0) {
            return false;
        }
        int oldFirst = firstPosition;
        int oldLeft = getChildAt(0).getLeft();
        offsetChildren(-dx);
        fill();
        clampEdges();
        invalidate();
        reportScroll();
        return firstPosition != oldFirst || getChildAt(0).getLeft() != oldLeft;
    }

    /** Drops children out of sight and adds views for the positions coming into sight. */
    private void fill() {
        int count = itemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        while (getChildCount() > 1 && getChildAt(0).getRight() <= left) {
            recycle(0);
            firstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= right) {
            recycle(getChildCount() - 1);
        }
        int last = firstPosition + getChildCount() - 1;
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : firstLeft;
        while ((edge < right || getChildCount() == 0) && last + 1 < count) {
            edge = addItem(++last, getChildCount(), edge, true).getRight();
        }
        edge = getChildAt(0).getLeft();
        while (edge > left && firstPosition > 0) {
            edge = addItem(--firstPosition, 0, edge, false).getLeft();
        }
        firstLeft = getChildAt(0).getLeft();
    }

    /** Keeps the first item from leaving the left edge and the last from leaving the right edge. */
    private void clampEdges() {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        View last = getChildAt(getChildCount() - 1);
        if (firstPosition + getChildCount() == itemCount() && last.getRight() < right) {
            offsetChildren(right - last.getRight());
            fill();
        }
        if (firstPosition == 0 && getChildAt(0).getLeft() > left) {
            offsetChildren(left - getChildAt(0).getLeft());
            fill();
        }
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        firstLeft += dx;
    }

    private View addItem(int position, int index, int edge, boolean toRight) {
        View child = obtainView(position);
        addViewInLayout(child, index, child.getLayoutParams(), true);
        measureItem(child, contentHeightSpec());
        int width = child.getMeasuredWidth();
        int childLeft = toRight ? edge : edge - width;
        child.layout(childLeft, getPaddingTop(), childLeft + width, getPaddingTop() + child.getMeasuredHeight());
        return child;
    }

    private View obtainView(int position) {
        int viewType = adapter.getItemViewType(position);
        ArrayList<View> views = viewType >= 0 ? scrap.get(viewType) : null;
        View convertView = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
        View child = adapter.getView(position, convertView, this);
        if (convertView != null && child != convertView) {
            views.add(convertView);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams layoutParams = params instanceof LayoutParams ? (LayoutParams) params
                : new LayoutParams(params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutParams.viewType = viewType;
        child.setLayoutParams(layoutParams);
        return child;
    }

    private void measureItem(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int widthSpec = params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0, params.width);
        child.measure(widthSpec, getChildMeasureSpec(heightSpec, 0, params.height));
    }

    private int contentHeightSpec() {
        return MeasureSpec.makeMeasureSpec(Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        recycleView(child);
    }

    private void recycleView(View child) {
        int viewType = ((LayoutParams) child.getLayoutParams()).viewType;
        if (viewType < 0) {
            return;
        }
        ArrayList<View> views = scrap.get(viewType);
        if (views == null) {
            views = new ArrayList<View>();
            scrap.put(viewType, views);
        }
        views.add(child);
    }

    private int itemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private void reportScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void reportScroll() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstPosition, getChildCount(), itemCount());
        }
    }
}
