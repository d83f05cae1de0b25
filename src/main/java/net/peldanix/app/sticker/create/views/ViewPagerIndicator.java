/*
 * Shows a horizontal row of page indicators, one per page of a sibling ViewPager's adapter, with
 * the current page's indicator marked selected. On attach it finds the first ViewPager among its
 * parent's children, installs its own page-change listener on it and takes its adapter. On detach
 * it lets go of both. The listener updates the selection on each page change and forwards every
 * event to a client listener set through setOnPageChangeListener. The number of indicators is read
 * again only when updateViews runs, which happens each time an adapter is set.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * customized ViewPager indicator which will be drawn according to {@link #getIndicatorLayout()}
 * the viewpager indicator will determine the number of indicator views from the ViewPager adapter and selected declaration from ViewPager current item.
 *
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * Null while detached or when no sibling ViewPager was found.
	 */
	private ViewPager viewPager;

	/**
	 * Layout inflated once for each indicator view; changing it affects only indicators added
	 * later.
	 */
	private int indicatorLayout = R.layout.sticker_pager_indicator;

	/**
	 * Holds the adapter weakly so the indicator does not keep it alive; once it is collected,
	 * getAdapter returns null.
	 */
	@Nullable
	private WeakReference<PagerAdapter> adapterReference;

	/**
	 * Each callback first forwards to the wrapped listener; onPageSelected then marks the new
	 * page's indicator.
	 */
	@NotNull
    private ViewPagerIndicator.OnPageChangeListenerWrapper onPageChangeListenerWrapper = new ViewPagerIndicator.OnPageChangeListenerWrapper() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);// ..in case of someone invoked setWrapped
		}

		@Override
		public void onPageSelected(int position) {
            super.onPageSelected(position);// ..in case of someone invoked setWrapped

            updateSelection();
        }

		@Override
		public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);// ..in case of someone invoked setWrapped
		}
	};

	public ViewPagerIndicator(@NotNull Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public int getIndicatorLayout() {
		return indicatorLayout;
	}

    @SuppressWarnings("unused")
	public void setIndicatorLayout(int indicatorLayout) {
		this.indicatorLayout = indicatorLayout;
	}

	@Nullable
    private ViewPager findViewPager() {
		// Assumes the parent is a ViewGroup and returns the first ViewPager in child order, or
		// null when there is none.
		ViewGroup parent = (ViewGroup) getParent();
		int n = parent.getChildCount();
		for (int i = 0; i < n; i++) {
			if (parent.getChildAt(i) instanceof ViewPager) {
				return (ViewPager) parent.getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setViewPager(findViewPager());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setViewPager(null);
	}

	/**
	 * ViewPager keeps a single listener here, so installing this one replaces any listener set
	 * directly on the pager.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			//if a previous ViewPager has been set, unregister listeners from it
			this.viewPager.setOnPageChangeListener(null);
		}
		this.viewPager = viewPager;
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(onPageChangeListenerWrapper);
			setAdapter(this.viewPager.getAdapter());
		} else {
			setAdapter(null);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		onPageChangeListenerWrapper.setWrapped(onPageChangeListener);

		// The adapter is read again only when none is held, for example when the pager had no
		// adapter at attach time.
		if (getAdapter() == null && viewPager != null) {
			//trying to get adapter again to reflect changes
			setAdapter(viewPager.getAdapter());
		}
	}

	private void setAdapter(@Nullable PagerAdapter adapter) {
		if (adapter != null) {
			adapterReference = new WeakReference<>(adapter);
		} else {
			adapterReference = null;
		}
		updateViews();
	}

	@Nullable
    private PagerAdapter getAdapter() {
		return adapterReference == null ? null : adapterReference.get();
	}

	/**
	 * Brings the child count to the page count: 5 children with 3 pages removes the last two, and
	 * 1 child with 4 pages inflates three more.
	 */
	private void updateViews() {
		int size = getAdapter() == null ? 0 : getAdapter().getCount();
		while (getChildCount() > size) {
			removeViewAt(getChildCount() - 1);
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		while (getChildCount() < size) {
			inflater.inflate(indicatorLayout, this, true);
		}
		updateSelection();
	}

	private  void updateSelection() {
		// With no pager, position 0 is treated as selected; a position at or past the child count
		// selects nothing.
		int selectedPosition = viewPager == null ? 0 : viewPager.getCurrentItem();
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			getChildAt(i).setSelected(i == selectedPosition);
		}
	}

	/**
	 * Forwards page change events to an optional wrapped listener.
	 */
	private static class OnPageChangeListenerWrapper implements ViewPager.OnPageChangeListener {
		/**
		 * When null, events are dropped rather than forwarded.
		 */
		private ViewPager.OnPageChangeListener wrapped;
		//default constructor for nested class
		public OnPageChangeListenerWrapper(){}

		public OnPageChangeListenerWrapper(ViewPager.OnPageChangeListener wrapped) {
			setWrapped(wrapped);
		}

		public void setWrapped(ViewPager.OnPageChangeListener wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (wrapped != null) {
				wrapped.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (wrapped != null) {
				wrapped.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (wrapped != null) {
				wrapped.onPageScrollStateChanged(state);
			}
		}

	}
}
