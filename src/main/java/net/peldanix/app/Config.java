package net.peldanix.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;

public class Config {
	/**
	 * Shared mutable buffers, so these helpers must run only on the UI thread.
	 */
	private static @NotNull DisplayMetrics metrics = new DisplayMetrics();
    private static @NotNull TypedValue typedValue = new TypedValue();
    private static @NotNull Rect outRect = new Rect();

    public final static int getStickerHeight(@NotNull Context activity)
    {
        return	activity.getResources().getDimensionPixelSize(R.dimen.sticker_height);
    }
    public final static int getStickerWidth(@NotNull Context activity)
    {
        return	activity.getResources().getDimensionPixelSize(R.dimen.sticker_width);
    }
	public final static @NotNull Point getPictureScreenSize(@NotNull Activity activity, int bpW, int bpH)
	{
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		// Keeps the bitmap's aspect ratio at full screen width; for example a 400x300 bitmap on a
		// 1080 px screen gives 810 px. bpW of 0 makes the float division infinite.
		int h =  (int)( (float) bpH / (float) bpW * w);
		return new Point(w,h);
	}

	public final static int getScreenWidth(@NotNull Activity a)
	{
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}


	public final static int getScreenHeight(@NotNull Activity a)
	{
		DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Fallback height: the display height minus the top of the visible frame, used when no
        // laid-out container is available.
        int heightAnalytical = metrics.heightPixels - outRect.top ;

        View activityContainer = a.findViewById(R.id.activity_container);
        if (activityContainer == null) {
            activityContainer = ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
        }
        // A container height of 0 means layout has not happened yet, so the computed value is
        // returned instead.
        if(activityContainer!=null&& activityContainer.getHeight()!=0)
            return activityContainer.getHeight();
        else return heightAnalytical;
	}

	public final static float getStickerAspectRatioHW(@NotNull Context activity)
	{
		return 	Config.getFloat(activity,R.fraction.sticker_aspect_ratio_hw);
	}
	
	public final static float getFloat(@NotNull Context activity, int resId)
	{
		activity.getResources().getValue(resId, typedValue, false);
		 return typedValue.getFloat();
	}
	public @NotNull static int[] getIntegerArrayResource(@NotNull Activity a, int stringResourceId)
	{
		String [] idsArray=   a.getResources().getStringArray(stringResourceId);
		int []res = new int[idsArray.length];
		Resources r = a.getResources();
		for(int i=0;i<idsArray.length;i++)
		{
			// Resource names from the array are resolved to ids; a name that does not exist gives
			// 0.
			res[i]    = r.getIdentifier( idsArray[i],null,"net.peldanix");
		}
		return res;
	}
	
	public @NotNull static final RectF getRelativeStickerFaceBounds(Activity a)
	{
		float leftRight = 0.28f;
		float topBottom = 0.135f;
		// Fractions of the sticker size: 28% margin on each side, 13.5% at the top and 37% at the
		// bottom.
		return new RectF (leftRight, topBottom, 1-leftRight, 1f -  0.37f);
	}
	
	public static final  int getStatusBarHeight(@NotNull Context activity)
	{
		int result = 0;
		// A resource id of 0 means the platform has no such dimension, and 0 is returned.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static final boolean isFriendsStickerCreation(@NotNull Context context)
	{
		TypedArray customAttrs = context.getTheme().obtainStyledAttributes(R.styleable.CreateSticker);
		boolean res =customAttrs.getBoolean(0, false);
		// TypedArray must be recycled once read; the value is copied out first.
		customAttrs.recycle();
		return res;
	}

	public static final boolean isOwnStickerCreation(@NotNull Context context)
	{
		return !isFriendsStickerCreation(context);
	}

    public static boolean isAndroidVersionBelow(int AndSDKVer) {
        return Build.VERSION.SDK_INT < AndSDKVer;
    }
}
