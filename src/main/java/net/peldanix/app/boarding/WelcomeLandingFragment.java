/*
 * Shows the welcome landing screen: sign-in, sign-up and walkthrough buttons move on through the
 * inherited navigation controller, and a horizontal strip of cards drifts sideways by itself.
 * onAttach must run before onCreateView, since it stores the context used for the scroll distance
 * and by the adapter. The adapter reports Integer.MAX_VALUE rows and the strip starts at the
 * middle, so the drift can go on in either direction practically forever. A first small scroll is
 * posted after a delay, and every return to the idle state starts another, which keeps the motion
 * going.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import it.sephiroth.android.library.widget.AbsHListView;

import net.peldanix.R;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.Nullable;

public class WelcomeLandingFragment extends NavigationFragment {

  private Context context;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = activity;
    // An existing controller is kept; otherwise the activity's controller is borrowed, and the
    // cast means this fragment must be attached to a LoginActivityDagger or it throws
    // ClassCastException.
    if (getNavigationController() == null) {
      LoginActivityDagger loginActivity = (LoginActivityDagger) activity;
      setNavigationController(loginActivity.getNavigationController());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.boarding_welcome_landing_screen, container, false);
    Button loginButton = (Button) v.findViewById(R.id.sign_in_button);
    Button signUpButton = (Button) v.findViewById(R.id.sign_up_button);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sign-in hands this fragment to the inherited next() instead of naming a target index
        // like the other two buttons.
        next(WelcomeLandingFragment.this);
      }
    });

    signUpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Index 2 is the sign-up form.
        attachFragment(WelcomeLandingFragment.this, 2);
      }
    });

    // Index 4 is the walkthrough tour.
    v.findViewById(R.id.landing_walkthrough_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attachFragment(WelcomeLandingFragment.this, 4);
      }
    });

    final AbsHListView horizontalScrollView = (AbsHListView) v.findViewById(R.id.landing_horizontal_scroll_view);
    final ImageViewAdapter imageViewAdapter = new ImageViewAdapter();
    horizontalScrollView.setAdapter(imageViewAdapter);
    horizontalScrollView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    // Starting in the middle leaves room both ways: Integer.MAX_VALUE / 2 is 1073741823.
    horizontalScrollView.setSelection(imageViewAdapter.getCount() / 2);
    // 1.5 dp converted to whole pixels; at a density of 2.0 this gives 3 px per step.
    final int scrollDistance = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      1.5f, context.getResources().getDisplayMetrics()));
    // The 700 ms delay only starts the first step; every later step comes from the idle callback
    // below.
    horizontalScrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        horizontalScrollView.smoothScrollBy(scrollDistance, 10);
      }
    }, 700);
    horizontalScrollView.setOnScrollListener(new AbsHListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
        // Each 10 ms scroll ends in the idle state, which starts the next one, forming the loop; a
        // user fling also ends in idle, so the drift resumes afterwards.
        if(scrollState == AbsHListView.OnScrollListener.SCROLL_STATE_IDLE){
          horizontalScrollView.smoothScrollBy(scrollDistance, 10);
        }
      }

      @Override
      public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
    return v;
  }
  /**
   * Every row is the same card layout, so the adapter holds no data and only sizes the cards.
   */
  private class ImageViewAdapter extends BaseAdapter{

    private final int height;

    public ImageViewAdapter() {
      // Uses the context stored in onAttach, so it needs the same LoginActivityDagger host; the
      // height is 59.2% of the display, e.g. 1920 px gives round(1136.64) = 1137.
      Display display = ((LoginActivityDagger)context).getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      height = Math.round(size.y * 0.592f);
    }

    @Override
    public int getCount() {
      return Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
      // Rows carry no data, so there is nothing to return per position.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      View v = convertView;
      LayoutInflater layoutInflater  = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

      // Card widths are set only when a row is first inflated; recycled rows keep their sizes.
      // With height 1137 the width is round(877.76) = 878, and one params object is shared by all
      // four cards.
      if(v == null){
        v = layoutInflater.inflate(R.layout.boarding_cards_layout, null, false);
        //Cards should be 0.772 of height ratio of cards' screen
        int width = Math.round(0.772f * height);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
        v.findViewById(R.id.card1).setLayoutParams(layoutParams);
        v.findViewById(R.id.card2).setLayoutParams(layoutParams);
        v.findViewById(R.id.card3).setLayoutParams(layoutParams);
        v.findViewById(R.id.card4).setLayoutParams(layoutParams);
      }
      return v;
    }
  }
}
