/*
 * Static layout helpers. They cover resolving a view's size, copying margins between a Rect and
 * layout params, and fitting a child of a given height-to-width ratio inside a parent. They also
 * turn that fit into margins for a gravity, switch hardware acceleration through reflection,
 * resize the window, and read screen dimensions. Margin Rects here hold distances from each parent
 * edge, not coordinates.
 */
package net.peldanix.support;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;

public class LayoutUtil {

    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_TOP_HORIZONTAL_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_BOTTOM_HORIZONTAL_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Three fallbacks are tried in order, and each is used only when both width and height from
     * the previous step are negative: explicit layout params (MATCH_PARENT and WRAP_CONTENT are
     * negative), then the laid-out size, then a measure pass.
     */
    @NotNull
    public static Point getSize(@NotNull View view) {
        int w = -1;
        int h = -1;
        if (view.getLayoutParams() != null) {
            w = view.getLayoutParams().width;
            h = view.getLayoutParams().height;
        }

        if (w < 0 && h < 0) {
            w = view.getWidth();
            h = view.getHeight();
        }

        if (w < 0 && h < 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }

        return new Point(w, h);
    }

    /**
     * Argument order sets the direction: this overload writes the Rect into the params, the next
     * reads the params into the Rect.
     */
    public static final void copyMargins(@NotNull Rect rect, @NotNull ViewGroup.MarginLayoutParams layout) {
        layout.leftMargin = rect.left;
        layout.rightMargin = rect.right;
        layout.topMargin = rect.top;
        layout.bottomMargin = rect.bottom;
    }

    public static final void copyMargins(@NotNull ViewGroup.MarginLayoutParams layout, @NotNull Rect rect) {
        rect.left = layout.leftMargin;
        rect.right = layout.rightMargin;
        rect.top = layout.topMargin;
        rect.bottom = layout.bottomMargin;
    }

    /**
     * childRatio is height divided by width. Example: parent 1000x500 (ratio 0.5) and child ratio
     * 0.75; 0.5 is not above 0.75, so height limits the fit: width (int)(500 / 0.75) = 666, height
     * 500.
     */
    @NotNull
    public static final Point getFitSize(int parentWidth, int parentHeight, float childRatio) {
        float parentRatio = ((float)parentHeight) / parentWidth;
        return parentRatio > childRatio ? new Point(parentWidth, (int)(parentWidth * childRatio)) :
                new Point((int)((1f/childRatio) * parentHeight), parentHeight);
    }

    @NotNull
    public static final Rect getFitRect(int parentWidth, int parentHeight, float childRatio, int gravity) {
        Point fitSize = getFitSize(parentWidth, parentHeight, childRatio);
        return getCenterParentMargins(parentWidth, parentHeight, fitSize.x, fitSize.y, gravity);
    }

    /**
     * Returns margins, not a position, for a child of the given size. With GRAVITY_CENTER each
     * side gets half the leftover, with integer division dropping an odd pixel: parent width 1000
     * and child 666 give left = right = 167. The top variant puts all vertical leftover in the
     * bottom margin. Any other gravity, including GRAVITY_BOTTOM_HORIZONTAL_CENTER, throws
     * UnsupportedOperationException.
     */
    @NotNull
    public static final Rect getCenterParentMargins(int parentWidth, int parentHeight, int childWidth, int childHeight,
                                                    int gravity) {
        int top, bottom, left, right;

        switch (gravity) {
            case GRAVITY_CENTER:
                top = bottom = (parentHeight - childHeight) / 2;
                left = right = (parentWidth - childWidth) / 2;
                break;
            case GRAVITY_TOP_HORIZONTAL_CENTER:
                top = 0;
                bottom = (parentHeight - childHeight);
                left = right = (parentWidth - childWidth) / 2;
                break;
            default:
                throw new UnsupportedOperationException("unsupported gravity param");
        }
        return new Rect(left, top, right, bottom);
    }

    public static final boolean tryEnableHardwareAcceleration(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The method and the constant are looked up by name, so nothing outside the
                // version check refers to them directly.
                Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
                int layerTypeHardware = View.class.getField("LAYER_TYPE_HARDWARE").getInt(null);
                setLayerTypeMethod.invoke(view, layerTypeHardware, null);
                // True only after the invoke succeeded; any reflection failure prints the stack
                // trace and yields false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static final boolean setWindowHardwareAccelerated(@NotNull Activity activity, boolean accelerated) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window win = activity.getWindow();
            try {
                int flagHardwareAccelerated = WindowManager.LayoutParams.class
                        .getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
                // setFlags with the same value as mask turns the flag on; clearFlags turns it off.
                if (accelerated)
                    win.setFlags(flagHardwareAccelerated, flagHardwareAccelerated);
                else
                    win.clearFlags(flagHardwareAccelerated);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final void expandWindow(@NotNull Activity activity, int additionalHeight, int activityRootContainerId) {
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        View activityRootContainer = activity.findViewById(activityRootContainerId);
        // The root container is pinned to its current pixel height before the window grows, so the
        // added height is not handed to that container.
        activityRootContainer.getLayoutParams().height = activityRootContainer.getHeight();
        activityRootContainer.setLayoutParams(activityRootContainer.getLayoutParams());
        activity.getWindow().setLayout(width, height + additionalHeight);
    }

    @NotNull
    public static Rect toMargins(@NotNull Rect position, int parentWidth, int parentHeight) {
        // Converts absolute right and bottom coordinates into distances from the parent's right
        // and bottom edges. Example: parent width 1000 and right 800 give a right margin of 200.
        return new Rect(position.left, position.top, parentWidth - position.right, parentHeight - position.bottom);
    }

    public static void addDetachedFromWindowCallback(@NotNull final View v, @NotNull final Runnable callback) {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // One-shot: the listener removes itself before running the callback, so the
                // callback runs once, for this view only.
                if (v.equals(view)) {
                    v.removeOnAttachStateChangeListener(this);
                    callback.run();
                }
            }
        });
    }

    /**
     * True only when an ancestor with topContainerId is reached; v's own id is not checked, and
     * the walk stops at the first ancestor that is not a ViewGroup.
     */
    public static boolean isAttachedToWindow(@NotNull View v, int topContainerId) {
        if (v.getParent() == null)
            return false;

        // The direct parent is cast to ViewGroup, so it must be one.
        ViewGroup parent = (ViewGroup)v.getParent();
        while (parent.getId() != topContainerId) {
            if (!(parent.getParent() instanceof ViewGroup))
                return false;
            parent = (ViewGroup) parent.getParent();
        }
        return true;
    }

    public static final int getScreenWidth(@NotNull Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static final int getScreenHeight(@NotNull Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // First estimate: display height minus the top of the visible frame, which excludes
        // whatever sits above it.
        int heightAnalytical = metrics.heightPixels - outRect.top;

        View view = activity.findViewById(R.id.activity_container);
        // Without R.id.activity_container, the decor view's first child is measured instead.
        if (view == null)
            view = ((ViewGroup)activity.getWindow().getDecorView()).getChildAt(0);

        // A height of 0 means the view has not been laid out yet, so the estimate from metrics is
        // kept.
        if (view != null && view.getHeight() != 0)
            heightAnalytical = view.getHeight();
        return heightAnalytical;
    }
}
