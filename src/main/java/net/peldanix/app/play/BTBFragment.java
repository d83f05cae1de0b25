/*
 * Chooses the Play tab's content from the current user held by the MainActivityDagger host. If the
 * user has at least one friend, it shows a two-page pager of predictions and table fragments, and
 * a segmented radio group stays in step both ways: checking a button moves the pager, and swiping
 * to a page checks its button. If there are no friends, or no user yet, it shows a view whose
 * button opens the add-friends screen. Separately, a boss overlay dialog appears whenever the host
 * reports that the boss has changed.
 */
package net.peldanix.app.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.model.Boss;
import net.peldanix.model.User;

public class BTBFragment extends ProfileFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Saved in onAttach and cast to MainActivityDagger in onCreateView, so the fragment must be
     * attached to that activity type.
     */
    private Context context;
    private ViewPager viewPager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public BTBFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_btb_activity, container, false);



        RadioGroup playSegmentedTab = (RadioGroup) view.findViewById(R.id.playGroup);

        final RadioButton predictionsTabButton = (RadioButton) view.findViewById(R.id.playPredictionsTab);
        final RadioButton playTableTabButton = (RadioButton) view.findViewById(R.id.playTableTab);

        // Registered before the first check below, so checking the predictions button also moves
        // the pager to page 0.
        playSegmentedTab.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.play_pager);

        //note only bring up add more friends dialog if user currently has no friends
        if (((MainActivityDagger) context).getCurrentUser() != null && ((MainActivityDagger) context).getCurrentUser().getFriendCount() > 0) {




            // The adapter must be set before the tab listener reaches setCurrentItem.
            viewPager.setAdapter(new SectionsPagerAdapter(getFragmentManager()));

            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only pages 0 and 1 exist. Checking a page's button in turn calls
                    // onCheckedChanged for that same page.
                    if (position == 0) {
                        predictionsTabButton.setChecked(true);
                    } else if (position == 1) {
                        playTableTabButton.setChecked(true);
                    }
                }
            });
            playSegmentedTab.setVisibility(View.VISIBLE);
            view.findViewById(R.id.play_no_friends_view).setVisibility(View.GONE);
            // Selects the first tab on creation; through the listener this shows page 0.
            predictionsTabButton.setChecked(true);


        } else {

            playSegmentedTab.setVisibility(View.GONE);
            view.findViewById(R.id.play_no_friends_view).setVisibility(View.VISIBLE);
            Button inviteButton = (Button) view.findViewById(R.id.play_no_friends_invite_button);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add-friends activity and logs a non-timed Flurry event.
                    Intent addMoreFriendsIntent = new Intent(context, AddMoreFriendsActivity.class);
                    startActivity(addMoreFriendsIntent);
                    FlurryAgent.logEvent("Invite Popup Appeared", false);
                }
            });

        }

        //show the play boss overlay
        User user = ((MainActivityDagger) getActivity()).getCurrentUser();
        Boss boss = user != null ? user.getBoss() : null;
        // As in the friend check above, a user not loaded yet gives no boss, and no overlay.
        if (((MainActivityDagger) getActivity()).bossHasChanged()) {
            PlayBossOverlayDialog playBossOverlayDialog = PlayBossOverlayDialog.newInstance(boss.getStickerName(), boss.getUsername(), boss.getuID());
            // Not cancelable, so Back or a touch outside does not dismiss the overlay.
            playBossOverlayDialog.setCancelable(false);
            playBossOverlayDialog.show(getFragmentManager(), playBossOverlayDialog.getTag());
        }


        return view;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


        // Reads the group's checked id instead of the checkedId argument. Any other id, such as
        // none checked, leaves the page unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.playPredictionsTab:
                // Passing false switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.playTableTab:
                viewPager.setCurrentItem(1, false);
                break;


            default:
                break;
        }


    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> pagerFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Creates both page fragments once, and getItem returns these same instances, so the
            // count is always two.
            pagerFragments.add(new BTBPredictFrag());
            pagerFragments.add(new BTBPredictTableFrag());
        }

        @Override
        public Fragment getItem(int position) {
            return pagerFragments.get(position);
        }


        @Override
        public int getCount() {
            return pagerFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    // Each page's title is upper-cased in the default locale.
                    return getString(R.string.play_predictions).toUpperCase(l);
                case 1:
                    return getString(R.string.play_table).toUpperCase(l);
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }
    }


}
