package net.peldanix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A view's size and its ancestors, as the layout helpers read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutUtilTest {

	@Test
	public void matchParentSizeIsTheLaidOutSize() {
		// The activity is never set up, so the view is not attached. Its size comes from its
		// laid-out bounds, not from MATCH_PARENT.
		View view = new View(Robolectric.buildActivity(Activity.class).get());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.layout(0, 0, 40, 30);
		assertEquals(new Point(40, 30), LayoutUtil.getSize(view));
	}

	@Test
	public void ancestorWithTheIdOrFalseAtTheWindow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(7);
		View view = new View(activity);
		container.addView(view);
		// Setting the content view attaches the container to the window, so the walk up from the
		// view reaches id 7.
		activity.setContentView(container);

		assertTrue(LayoutUtil.isAttachedToWindow(view, 7));
		// No ancestor up to the window has id 8.
		assertFalse(LayoutUtil.isAttachedToWindow(view, 8));
	}
}
