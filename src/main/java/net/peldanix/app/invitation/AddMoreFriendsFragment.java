/*
 * Start screen of the friend-finding activity: a list whose adapter gets four fixed entries and
 * the suggested users fetched from the web service. It builds the entry labels and icons and gives
 * the adapter the host's client and friend request count. Item clicks and the search view's click
 * go to the host, so the fragment must be attached to AddMoreFriendsActivity. Removals the adapter
 * reports come back through onRefreshAdapter.
 */
package net.peldanix.app.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.adapters.SuggestedContactListAdapter;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;

public class AddMoreFriendsFragment extends Fragment implements SuggestedContactListAdapter.OnRefreshAdapterListener {
    private SuggestedContactListAdapter suggestedContactListAdapter;
    private List<User> appendedUsers;
    private ListView componentsListView;
    private View progressView;

    public AddMoreFriendsFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Created once per fragment instance, so a recreated view refills the same list.
            appendedUsers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.invitation_add_more_friends_layout, container, false);

        componentsListView = (ListView) result.findViewById(R.id.invitation_components_list_view);
        suggestedContactListAdapter = new SuggestedContactListAdapter(getActivity(), appendedUsers, ((AddMoreFriendsActivity) getActivity()).getWebserviceClient(), getAdapterLabelItems(),
                getAdapterThumbnailItems(), ((AddMoreFriendsActivity) getActivity()).getFriendRequestCount());
        suggestedContactListAdapter.setOnRefreshAdapterListener(this);

        progressView = result.findViewById(R.id.invitation_add_friends_progress_bar);

        componentsListView.setOnItemClickListener((AddMoreFriendsActivity) getActivity());
        componentsListView.setAdapter(suggestedContactListAdapter);

        result.findViewById(R.id.invitation_friend_search_view_frame_layout).setOnClickListener((AddMoreFriendsActivity) getActivity());

        // Runs on every view creation, and the progress bar stays visible until the request
        // succeeds or fails.
        getFriendSuggestions();

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getString(R.string.invite_addmorefriends));

        FlurryAgent.logEvent("Add More Friends Appeared");
    }

    private void getFriendSuggestions() {
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().getFriendRecommendations(this, new WebServiceListener<List<User>>() {
            @Override
            public void onCompleted(List<User> result, boolean intermediate) {
                progressView.setVisibility(View.GONE);
                // The list passed to the adapter is cleared and refilled in place, so the adapter
                // sees the new users without being rebuilt.
                if (appendedUsers.size() > 0) {
                    appendedUsers.clear();
                }
                appendedUsers.addAll(result);
                suggestedContactListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception exception) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters: indexes 0 to 3 match the positions AddMoreFriendsActivity.onItemClick acts
     * on, and the icon list below must keep the same order.
     */
    private ArrayList<String> getAdapterLabelItems() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getString(R.string.invite_pending));
        result.add(getString(R.string.invite_addressbook));
        result.add("Facebook");
        result.add(getString(R.string.invite_friendsticker));
        return result;
    }

    private ArrayList<Integer> getAdapterThumbnailItems() {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(R.drawable.pendingrequest_icon);
        result.add(R.drawable.addressbook_icon);
        result.add(R.drawable.facebook_icon);
        result.add(R.drawable.nearby_icon);
        return result;
    }

    /**
     * Implemented methods
     */

    @Override
    public void onRefreshAdapter(int position) {
        // position must be a valid index into the suggestions; the size check only avoids removing
        // from an empty list.
        if (appendedUsers != null) {
            if (appendedUsers.size() > 0) {
                appendedUsers.remove(position);
                suggestedContactListAdapter.notifyDataSetChanged();
            }
        }
    }
}
