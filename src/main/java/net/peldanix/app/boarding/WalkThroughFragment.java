/*
 * Shows a paged walkthrough of images with a title per page, plus Next and Back buttons that move
 * one page or, past either end, leave the walkthrough. onViewCreated loads the title and image
 * resource arrays, fills the ViewPager and keeps the title in step with the selected page;
 * onDestroyView undoes that wiring. Past the last page Next dispatches a start-registration
 * message through the injected MessageDispatcher; before the first page Back calls previous, using
 * the navigation controller taken from the host LoginActivityDagger in onAttach. A timed analytics
 * event spans each resume-to-pause period.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.app.sticker.create.views.ViewPagerIndicator;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WalkThroughFragment extends NavigationFragment {
    /**
     * Package-visible so the Dagger injection adapter can assign it directly; onNextClick relies
     * on it being set.
     */
    @Inject
    MessageDispatcher messageDispatcher;

    /**
     * Title string ids indexed by page position; it needs at least as many entries as the image
     * array, or selectTitle fails on later pages. Null before onViewCreated and after
     * onDestroyView.
     */
    @Nullable
    private int[] walkthroughTitleResIds;

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boarding_demo_walkthrough, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        walkthroughTitleResIds = Config.getIntegerArrayResource(getActivity(), R.array.walkthrough_titles);


        ViewPager viewPager = (ViewPager) view.
                findViewById(R.id.walkthrough_viewpager);

        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) view.
                findViewById(R.id.walkthrough_viewpagerindicator);


        // Sets an adapter only when the pager has none; the application context keeps the adapter
        // from holding the activity.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new ImagePagerAdapter(getActivity().getApplicationContext(),
                    Config.getIntegerArrayResource(getActivity(), R.array.walkthrough_images)));
        }

        // The first page's title is set here because the listener below reacts only to page
        // changes.
        selectTitle(0);

        // The listener is set on the indicator, and the title follows whichever position it
        // reports.
        viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        FlurryAgent.logEvent("Signup Tour Appeared", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        FlurryAgent.endTimedEvent("Signup Tour Appeared");
    }

    /**
     * Looks up the string id for the position and shows it; needs the view to exist and the title
     * array loaded.
     */
    private void selectTitle(int position) {
        ((TextView) getView().findViewById(R.id.walkthrough_title_text)).
                setText(getActivity().getResources().getString(walkthroughTitleResIds[position]));
    }

    /**
     * Moves the pager by offset only when the target stays within 0 to count-1, and reports
     * whether it moved. With 4 images on page 3, offset 1 gives 4, which is not below 4, so
     * nothing moves and false is returned; on page 0, offset -1 gives -1 and also returns false.
     */
    private boolean changePagerItemIndex(int offset) {
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.walkthrough_viewpager);
        int position = viewPager.getCurrentItem() + offset;
        boolean changed;

        if (position >= 0 && position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position);

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    protected void onNextClick() {
        // At the last page, Next goes on to creating a sticker, before registering.
        if (!changePagerItemIndex(1)) {
            messageDispatcher.dispatchShortMessage(R.id.login_message_start_registration);
        }
    }

    /**
     * Back on the first page leaves the walkthrough through the navigation controller.
     */
    protected void onBackClick() {
        if (!changePagerItemIndex(-1)) {
            previous(this);
        }
    }

    /**
     * Clears the adapter, listeners and title array so the view being destroyed keeps no
     * references back to this fragment.
     */
    @Override
    public void onDestroyView() {
        ((ViewPager) getView().findViewById(R.id.walkthrough_viewpager)).
                setAdapter(null);

        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) getView().
                findViewById(R.id.walkthrough_viewpagerindicator);
        viewPagerIndicator.setOnPageChangeListener(null);

        walkthroughTitleResIds = null;

        getView().findViewById(R.id.btn_next).setOnClickListener(null);
        getView().findViewById(R.id.btn_back).setOnClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps a controller that is already set and otherwise takes the activity's; the cast
        // requires a LoginActivityDagger host.
        if (getNavigationController() == null) {
            LoginActivityDagger loginActivity = (LoginActivityDagger) activity;
            setNavigationController(loginActivity.getNavigationController());
        }
    }

    /**
     * Pager adapter with one full-size ImageView per image resource id, created when a page is
     * needed and removed when the pager releases it.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private int[] imagesResources;

        private Context context;

        public ImagePagerAdapter(Context context, int[] imagesResources) {
            this.imagesResources = imagesResources;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Page count comes from the images alone; the title array is not consulted.
            return imagesResources.length;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            //should be a bitmap manager here!
            ImageView iv = new ImageView(context);

            // Each page is a new ImageView filling the container; the view itself is returned as
            // the page key, which isViewFromObject matches by identity.
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setImageResource(imagesResources[position]);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, Object object) {
            // Removes the view created in instantiateItem, which the pager passes back as the key
            // object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
