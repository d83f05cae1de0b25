/*
 * Fragment that shows the profile album. onAttach stores the host activity as context and requires
 * it to implement GetMoreStickersListener. onCreateView then inflates the layout, fills the
 * inherited pull-to-refresh fields and builds a ProfileAlbumViewModel from the injected client and
 * dispatcher. The view model is bound and asked to load only when the host, cast to
 * MainActivityDagger, has a user model. client and dispatcher must be injected before onCreateView
 * runs.
 */
package net.peldanix.app.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.model.UserModel;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ProfileAlbumFragment extends ProfileFragment {
    @Inject WebServiceClient client;
    @Inject MessageDispatcher dispatcher;
    private ProfileAlbumViewModel profileAlbumViewModel;

    private Context context;
    private GetMoreStickersListener onGetMoreStickersClick;

    public ProfileAlbumFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // Rethrowing with the activity's description makes the error name the host that lacks
            // GetMoreStickersListener.
            onGetMoreStickersClick = (GetMoreStickersListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GetMoreStickersListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.album_profile_album, container, false);

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshView = (ListView) view.findViewById(R.id.pull_to_refresh_listview);
        profileAlbumViewModel = new ProfileAlbumViewModel(getActivity(), client, dispatcher);
        // context is the activity stored in onAttach, so the host must also be a
        // MainActivityDagger, and onAttach must have run before this point.
        final UserModel userModel = ((MainActivityDagger)context).getUserModel();
        // With a null user model the view is returned unbound: initializeView never runs, so no
        // adapter is created and no fetch starts.
        if (userModel != null) {
            profileAlbumViewModel.setModel(userModel);
            profileAlbumViewModel.initializeView((ViewGroup) view);
            profileAlbumViewModel.initDataIfNeeded();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateContextMenu(@NotNull ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add("Sdd friends");
    }

    @Override
    protected String getFlurryEventKey() {
        return "Album Appeared";
    }

    @Override
    protected boolean isFlurryTimedEvent() {
        return true;
    }

    /**
     * Contract the host activity has to implement; onAttach checks it with a cast.
     */
    public interface GetMoreStickersListener {
        public void getMoreSticker();
    }
}
