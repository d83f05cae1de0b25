package net.peldanix.app.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.adapters.PendingFriendsRequestAdapter;
import net.peldanix.model.Friend;
import net.peldanix.net.WebServiceListener;

/**
 * Friend requests waiting for this user; a request is accepted by dragging the sender's sticker
 * onto the slot of its row.
 */
public class PendingRequestFragment extends Fragment implements PendingFriendsRequestAdapter.OnRefreshAdapterListener {
    private ListView pendingListView;
    private View footerView;
    private View emptyView;
    private PendingFriendsRequestAdapter pendingFriendsRequestAdapter;

    public PendingRequestFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.invitation_pending_requests_fragment, container, false);

        pendingListView = (ListView) result.findViewById(R.id.invite_pending_list_view);
        emptyView = result.findViewById(R.id.invite_pending_empty_view);
        // The loading footer is shown until the requests arrive.
        footerView = inflater.inflate(R.layout.invitation_list_progress_footer, pendingListView, false);
        pendingListView.addFooterView(footerView, null, false);

        pendingFriendsRequestAdapter = new PendingFriendsRequestAdapter(getActivity(),
                ((AddMoreFriendsActivity) getActivity()).getWebserviceClient(), new ArrayList<Friend>(), footerView);
        pendingFriendsRequestAdapter.setOnRefreshAdapterListener(this);
        pendingListView.setAdapter(pendingFriendsRequestAdapter);

        getPendingRequests();

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getString(R.string.invite_pending));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().cancel(this);
    }

    private void getPendingRequests() {
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().getFriendsMin(this, new WebServiceListener<List<Friend>>() {
            @Override
            public void onCompleted(List<Friend> result, boolean intermediate) {
                pendingListView.removeFooterView(footerView);
                pendingListView.setEmptyView(emptyView);
                if (result != null) {
                    pendingFriendsRequestAdapter.addAll(result);
                }
            }

            @Override
            public void onError(Exception exception) {
                pendingListView.removeFooterView(footerView);
                pendingListView.setEmptyView(emptyView);
                Toast.makeText(getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An accepted row is redrawn with its sticker left in the slot and dragging off.
     */
    @Override
    public void onRefreshAdapter() {
        pendingFriendsRequestAdapter.notifyDataSetChanged();
    }
}
