package net.peldanix.app.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.adapters.SearchFAUsersAdapter;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;

/**
 * Searches the app's users by name; each found user has an Add button that sends a friend request.
 */
public class SearchFAFriendsFragment extends Fragment implements SearchView.OnQueryTextListener {
    private ListView usersListView;
    private View progressView;
    private View emptyView;
    private SearchView searchView;

    public static Fragment newInstance() {
        return new SearchFAFriendsFragment();
    }

    public SearchFAFriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.invitation_search_fa_friends_fragment, container, false);

        usersListView = (ListView) result.findViewById(R.id.search_fa_friends_list_view);
        progressView = result.findViewById(R.id.search_fa_friends_progress_bar);
        emptyView = result.findViewById(R.id.search_fa_friends_empty_view);
        searchView = (SearchView) result.findViewById(R.id.search_fa_friends_search_view);
        searchView.setOnQueryTextListener(this);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getString(R.string.friends_search_title));
    }

    @Override
    public void onDestroyView() {
        // Searches are started with this fragment as their tag, so cancelling that tag here keeps
        // their callbacks off views that are gone.
        super.onDestroyView();
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().cancel(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank or whitespace-only query starts no search. Returning true still marks the submit
        // as handled, so the SearchView takes no default action.
        if (query.trim().length() == 0) {
            return true;
        }
        // Clearing focus hides the soft keyboard so it does not cover the results.
        searchView.clearFocus();
        searchUsers(query.trim());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Searches run only on submit. Returning false leaves typing to the SearchView's default
        // handling.
        return false;
    }

    private void searchUsers(String searchString) {
        // Only the latest search may fill the list.
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().cancel(this);
        // The empty view is detached while a search runs, so "no results" never shows under the
        // progress bar.
        usersListView.setEmptyView(null);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient().searchFAUsers(searchString, this, new WebServiceListener<List<User>>() {
            @Override
            public void onCompleted(List<User> result, boolean intermediate) {
                // A null result shows as an empty list, so the empty view appears.
                progressView.setVisibility(View.GONE);
                // A new adapter per search, so rows already added in an earlier search are not
                // shown as added.
                usersListView.setAdapter(new SearchFAUsersAdapter(getActivity(),
                        ((AddMoreFriendsActivity) getActivity()).getWebserviceClient(),
                        result != null ? result : new ArrayList<User>()));
                // The empty view is attached only after the new adapter, so it shows only when a
                // finished search found nobody.
                usersListView.setEmptyView(emptyView);
            }

            @Override
            public void onError(Exception exception) {
                // The list keeps the previous search's rows, and the empty view stays detached
                // until a search completes.
                progressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
