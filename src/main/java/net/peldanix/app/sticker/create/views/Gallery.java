/*
 * A one-item-at-a-time horizontal pager over an Adapter that keeps three child views: the selected
 * one in place, and the next and previous ones hidden one width to the right and to the left.
 * setSelection records the new position and flags a rebind. The next onLayout refills the three
 * views through adapter.getView, passing them as convertView, and then fires
 * OnItemSelectedListener. A step to a direct neighbour can instead slide both views by one width;
 * when the slide ends, the view references are swapped and the same rebind path runs.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;

import net.peldanix.app.sticker.create.interpolator.CustomInterpolator;
import net.peldanix.app.sticker.create.interpolator.FloatFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Gallery extends AdapterView<Adapter> {
    private Adapter adapter;
    /**
     * The gallery's width, refreshed by each layoutChild call and used as the slide distance.
     */
    private int itemWidth;
    private Animation.AnimationListener animationListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    /**
     * Cleared when a slide starts and set again in a task posted after it ends; while false,
     * setSelection(int, boolean) ignores every call.
     */
    private boolean canStartNewAnimation;
    /**
     * True only while a slide runs. It blocks a second slide and makes onLayout skip rebinding,
     * layout and listener calls.
     */
    private boolean inAnimation;
    private boolean selectionChanged;
    /**
     * Makes the next non-animating layout rebind all three views to the current position.
     */
    private boolean resetViewsData;

    @Nullable
    private View selectedView;
    @Nullable
    private View nextView;
    @Nullable
    private View previousView;

    /**
     * Stays -1 until setAdapter sets it to 0.
     */
    private int selectedItemPosition = -1;

    public Gallery(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inAnimation = false;
        resetViewsData = false;
        selectionChanged = false;
        canStartNewAnimation = true;
    }

    @Override
    public int getCount() {
        // With no adapter the count is 0, so every setSelection call is ignored.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Only a step to a direct neighbour is animated: from item 2, position 3 gives diff 1 and
     * slides, while position 5 gives diff 3 and jumps. Picking the current position gives diff 0,
     * which still rebinds and fires the listener.
     */
    public void setSelection(int position, boolean animate) {
        if(position >= 0 && position < getCount() && canStartNewAnimation) {
            int diff = position - getSelectedItemPosition();
            if(animate && Math.abs(diff) == 1)
                animateSelectionChange(diff);
            else
                setSelection(position);
        }
    }

    private void animateSelectionChange(final int index) {
        if(!inAnimation) {
            canStartNewAnimation = false;
            int duration = 500;
            // -x*x sampled on -1..0 starts fast and slows down: at time 0.25, x is -0.75 and the
            // progress is -0.5625 + 1 = 0.4375.
            Interpolator interpolator = new CustomInterpolator(new FloatFunction() {
                @Override
                public float map(float input) {
                    return -input * input;
                }
            }, -1, 0);
            // Moving forward, both views translate left by one width. The next view, laid out at
            // +width, lands at 0 and the selected one leaves to -width.
            if (index == 1) {
                TranslateAnimation incomingAnimation = new TranslateAnimation(0, -itemWidth, 0, 0);
                TranslateAnimation outgoingAnimation = new TranslateAnimation(0, -itemWidth, 0, 0);
                incomingAnimation.setDuration(duration);
                incomingAnimation.setInterpolator(interpolator);
                outgoingAnimation.setDuration(duration);
                outgoingAnimation.setInterpolator(interpolator);
                nextView.setVisibility(VISIBLE);
                inAnimation = true;
                outgoingAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The swap makes selectedView name the view now on screen. setSelection
                        // only queues a layout; that layout runs after inAnimation is cleared
                        // below, rebinds the three views and puts them back at -1, 0 and +1.
                        View v = nextView;
                        nextView = selectedView;
                        selectedView = v;
                        setSelection(getSelectedItemPosition() + 1);
                        inAnimation = false;
                        // Re-enabling is posted, so setSelection(int, boolean) keeps ignoring
                        // calls until this callback has returned.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                canStartNewAnimation = true;
                                dispatchAnimationEnd(animation);
                            }
                        });
                    }
                });
                // Fill-after holds both views at their end offsets until layoutChild clears the
                // animations, so they do not snap back before the relayout.
                incomingAnimation.setFillAfter(true);
                outgoingAnimation.setFillAfter(true);

                // The external listener only ever receives the outgoing animation, both at start
                // and at end.
                dispatchAnimationStart(outgoingAnimation);
                nextView.startAnimation(incomingAnimation);
                selectedView.startAnimation(outgoingAnimation);

            } else if (index == -1) {
                // Moving back is the mirror case: both views move right by one width, bringing the
                // previous view from -width to 0.
                TranslateAnimation incomingAnimation = new TranslateAnimation(0, itemWidth, 0, 0);
                TranslateAnimation outgoingAnimation = new TranslateAnimation(0, itemWidth, 0, 0);
                incomingAnimation.setDuration(duration);
                incomingAnimation.setInterpolator(interpolator);
                outgoingAnimation.setDuration(duration);
                outgoingAnimation.setInterpolator(interpolator);
                previousView.setVisibility(VISIBLE);
                inAnimation = true;
                outgoingAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        View v = previousView;
                        previousView = selectedView;
                        selectedView = v;
                        inAnimation = false;
                        setSelection(getSelectedItemPosition() - 1);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                canStartNewAnimation = true;
                                dispatchAnimationEnd(animation);
                            }
                        });
                    }
                });
                incomingAnimation.setFillAfter(true);
                outgoingAnimation.setFillAfter(true);

                dispatchAnimationStart(outgoingAnimation);
                previousView.startAnimation(incomingAnimation);
                selectedView.startAnimation(outgoingAnimation);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The three views are created only while their fields are null, which setAdapter restores.
        // Each one is measured exactly to the gallery's size.
        if(adapter != null && !adapter.isEmpty()) {
            if(selectedView == null) {
                selectedView = adapter.getView(getSelectedItemPosition(), null, this);
                selectedView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
                addViewInLayout(selectedView, -1, selectedView.getLayoutParams());
                layoutChild(selectedView, l, t, r, b, 0);
            }

            if(nextView == null) {
                // The next view clamps to the last item: with 5 items and item 4 selected, it
                // shows item 4 again, hidden.
                nextView = adapter.getView(getSelectedItemPosition() + 1 < getCount() ? getSelectedItemPosition() + 1 : getSelectedItemPosition(), null, this);
                nextView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
                nextView.setVisibility(GONE);
                addViewInLayout(nextView, -1, nextView.getLayoutParams());
                layoutChild(nextView, l, t, r, b, 1);
            }

            if(previousView == null) {
                previousView = adapter.getView(getSelectedItemPosition() > 1 ? getSelectedItemPosition() - 1 : getSelectedItemPosition(), null, this);
                previousView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
                previousView.setVisibility(GONE);
                addViewInLayout(previousView, -1, previousView.getLayoutParams());
                layoutChild(previousView, l, t, r, b, -1);
            }
        }

        // During a slide there is no rebind, layout or selection callback; the setSelection issued
        // when the slide ends requests the layout that does them.
        if(!inAnimation) {
            if(resetViewsData) {
                // Each existing view is passed as convertView and the return value is dropped, so
                // this depends on the adapter filling convertView in place, as GalleryAdapter
                // does. Previous clamps at item 0 and next at the last item.
                adapter.getView(getSelectedItemPosition(), selectedView, this);
                adapter.getView(getSelectedItemPosition() >= 1 ? getSelectedItemPosition() - 1 : getSelectedItemPosition(), previousView, this);
                adapter.getView(getSelectedItemPosition() + 1 < getCount() ? getSelectedItemPosition() + 1 : getSelectedItemPosition(), nextView, this);

                // layoutChild also clears the fill-after animations, so each view is drawn at its
                // laid-out slot again.
                layoutChild(selectedView, l, t, r, b, 0);
                layoutChild(nextView, l, t, r, b, 1);
                layoutChild(previousView, l, t, r, b, -1);

                nextView.setVisibility(GONE);
                previousView.setVisibility(GONE);
                selectedView.setVisibility(VISIBLE);

                resetViewsData = false;
            }
            super.onLayout(changed, l, t, r, b);
            // Fired after the rebind, so the listener receives a selectedView already showing the
            // new item.
            if(selectionChanged) {
                dispatchItemSelected(getSelectedItemPosition());
                selectionChanged = false;
            }
        }
    }

    private void layoutChild(@NotNull View view, int l, int t, int r, int b, int index) {
        itemWidth = r - l;
        // index -1, 0, 1 places the view one width left, in place, or one width right, in this
        // gallery's own coordinates; with width 300, index 1 gives 300..600.
        int childLeft = index * itemWidth;
        int childRight = (index + 1) * itemWidth;
        // Drops a running or filled-after animation so the view is drawn at its new frame.
        view.clearAnimation();
        view.layout(childLeft, 0, childRight, b - t);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts at item 0 and fires a selection on the next layout, which
        // builds the three children again from it.
        removeAllViewsInLayout();
        selectedView = nextView = previousView = null;
        selectedItemPosition = 0;
        selectionChanged = true;
        invalidate();
        requestLayout();
    }

    /**
     * The position is passed as both the position and the row id.
     */
    private void dispatchItemSelected(int index) {
        if(onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(this, selectedView, index, index);
    }

    @Override
    @Nullable
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public void setSelection(int position) {
        // Out-of-range positions are ignored. Nothing animates here; the views change at the next
        // layout.
        if(position >= 0 && position < getCount()) {
            selectedItemPosition = position;
            resetViewsData = true;
            selectionChanged = true;
            requestLayout();
        }
    }

    private void dispatchAnimationStart(Animation animation) {
        if(animationListener  != null)
            animationListener.onAnimationStart(animation);
    }
    private void dispatchAnimationEnd(Animation animation) {
        if(animationListener  != null)
            animationListener.onAnimationEnd(animation);
    }

    public Animation.AnimationListener getAnimationListener() {
        return animationListener;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }
}
