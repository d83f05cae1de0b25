package net.peldanix.support;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose drag handle can be dragged horizontally, within the handle's parent, onto drop
 * targets. A drop with the handle's centre over a target tells the listener which target; a drop
 * anywhere else puts the handle back where the drag started.
 */
public class ConstrainedDragAndDropView extends LinearLayout {

    public interface DropListener {
        void onDrop(int dropTargetIndex, View dropTarget);
    }

    private View dragHandle;
    private final List<View> dropTargets = new ArrayList<>();
    private DropListener dropListener;
    private boolean draggingEnabled = true;
    private boolean dragging;
    private float downX;
    private float handleStartX;

    public ConstrainedDragAndDropView(Context context) {
        super(context);
        // Without this, getChildDrawingOrder is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, getChildDrawingOrder is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Setting a handle also makes it draggable again.
     */
    public void setDragHandle(View dragHandle) {
        this.dragHandle = dragHandle;
        // This re-enables dragging even after disableDragging.
        draggingEnabled = true;
        invalidate();
    }

    public View getDragHandle() {
        return dragHandle;
    }

    /**
     * Targets are tried in the order they were added; adding the same view again does nothing.
     */
    public void addDropTarget(View dropTarget) {
        // Null is ignored, and so is a target already added.
        if (dropTarget != null && !dropTargets.contains(dropTarget)) {
            dropTargets.add(dropTarget);
        }
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void disableDragging() {
        // This also ends a drag in progress. The handle stays where it is, because the up event
        // then goes to super and no drop happens.
        draggingEnabled = false;
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The gesture is taken from the children only when it starts on the handle. The rest of
        // the gesture then comes to onTouchEvent.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnHandle(event.getX(), event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnHandle(event.getX(), event.getY())) {
                    return super.onTouchEvent(event);
                }
                dragging = true;
                downX = event.getX();
                // This is the start position. Moves are offset from it, and a cancel or a missed
                // drop puts the handle back here.
                handleStartX = dragHandle.getX();
                // Keeps the list from taking the gesture over for scrolling.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                // Example: start 40, down at 100, finger at 130 gives 70, which constrainX then
                // clamps.
                dragHandle.setX(constrainX(handleStartX + event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                // A drop only happens on up. Cancel skips it.
                drop();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                dragHandle.setX(handleStartX);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Draws the handle last, so it passes over its siblings while dragged.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example: with 4 children and the handle at index 1, the draw order is 0, 2, 3, 1.
        int handleIndex = dragHandle == null ? -1 : indexOfChild(dragHandle);
        if (handleIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return handleIndex;
        }
        return i >= handleIndex ? i + 1 : i;
    }

    private void drop() {
        RectF handleBounds = getBoundsInThisView(dragHandle);
        float centerX = handleBounds.centerX();
        float centerY = handleBounds.centerY();
        // The first target, in the order added, that holds the handle's centre wins.
        for (int i = 0; i < dropTargets.size(); i++) {
            View dropTarget = dropTargets.get(i);
            if (getBoundsInThisView(dropTarget).contains(centerX, centerY)) {
                if (dropListener != null) {
                    dropListener.onDrop(i, dropTarget);
                }
                // On a hit the handle stays where it was dropped. Moving it is left to the
                // listener.
                return;
            }
        }
        dragHandle.setX(handleStartX);
    }

    private boolean isOnHandle(float x, float y) {
        // The handle must be set, visible and enabled, and the touch must fall inside its current
        // bounds.
        return draggingEnabled && dragHandle != null && dragHandle.getVisibility() == VISIBLE
                && getBoundsInThisView(dragHandle).contains(x, y);
    }

    /**
     * The handle stays inside its parent's padding.
     */
    private float constrainX(float x) {
        // This assumes the handle's parent is a View.
        View parent = (View) dragHandle.getParent();
        float min = parent.getPaddingLeft();
        float max = parent.getWidth() - parent.getPaddingRight() - dragHandle.getWidth();
        // Example: parent width 300, padding 10 and 10, handle 80 gives a range of 10 to 210. If
        // the handle is wider than the space, the inner max pins it at min.
        return Math.max(min, Math.min(x, Math.max(min, max)));
    }

    /**
     * The view's bounds, moves included, in this view's coordinates; a view outside this one gets
     * empty bounds.
     */
    private RectF getBoundsInThisView(View view) {
        float left = 0;
        float top = 0;
        View current = view;
        // getX includes translation, so a dragged handle is found where it is drawn.
        while (current != this) {
            left += current.getX();
            top += current.getY();
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                // A RectF() with no area contains no point, so a view outside this one is never
                // hit.
                return new RectF();
            }
            current = (View) parent;
            if (current != this) {
                // Child positions are unscrolled, so each container's scroll is taken off. This
                // view's own scroll is taken off once, after the loop.
                left -= current.getScrollX();
                top -= current.getScrollY();
            }
        }
        left -= getScrollX();
        top -= getScrollY();
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
