package net.peldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.peldanix.app.LaunchActivity;
import net.peldanix.app.TestSupport;

/**
 * Starts the app in its host: launches LaunchActivity as the launcher does, follows it to the
 * screen it opens, prints that screen's visible text and saves a screenshot to target/start.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The launcher intent makes LaunchActivity take the same path as a start from the home
		// screen.
		Activity screen = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// This runs up to 10 rounds to follow chains of screens. Each round moves the clock 1.5 s
		// and sleeps 0.5 s so background work can answer.
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// Each started activity is built and set up, so screen ends on the last one
				// started.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			TestSupport.idle(1500);
			Thread.sleep(500);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		print(root);
		// The root must be laid out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist. An earlier screenshot is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View view) {
		// A hidden view is skipped together with its children.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
