/*
 * Shows a user's album as a pull-to-refresh list of team groups, where each row holds a horizontal
 * gallery of friends' stickers. initializeView creates the list adapter and sets up the
 * pull-to-refresh layout. initDataIfNeeded and pull gestures both go through requestUpdateFriends,
 * which allows one fetch at a time and replaces the adapter's contents on success. Taps on a
 * sticker or on a blank slot send messages through the shared MessageDispatcher. initializeView
 * must be called before initDataIfNeeded or any refresh, since the fetch path uses the layout and
 * adapter it assigns.
 */
package net.peldanix.app.album;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.sticker.create.drawable.BlankDrawable;
import net.peldanix.model.TeamUserGroup;
import net.peldanix.model.User;
import net.peldanix.model.UserModel;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ProfileAlbumViewModel extends ViewModel<UserModel> implements OnRefreshListener {

    private AlbumListAdapter albumListAdapter;
    private ListView pullToRefreshListView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Becomes true only after a successful fetch; errors leave it false, so a later
     * initDataIfNeeded call tries again.
     */
    private boolean friendsInited = false;
    /**
     * Guards against overlapping fetches: it is set when a request starts and cleared in both
     * callbacks, so any request made while one is pending is dropped.
     */
    private boolean isAwaitingFriendsUpdate = false;

    public ProfileAlbumViewModel(Activity activity, WebServiceClient client, MessageDispatcher dispatcher) {
        super(activity, client, dispatcher);
    }

    /**
     * Skips loading once a fetch has succeeded; otherwise it delegates to requestUpdateFriends,
     * which also skips if a fetch is already pending.
     */
    public void initDataIfNeeded() {
        if (!friendsInited) {
            requestUpdateFriends();
        }
    }

    @Override
    public void initializeView(@NotNull ViewGroup viewGroup) {
        final ListView albumList = (ListView) viewGroup.findViewById(R.id.pull_to_refresh_listview);
        // The adapter starts empty and is built on the application context, not the activity; this
        // list is the same view that is stored in pullToRefreshListView below.
        albumList.setAdapter(albumListAdapter = new AlbumListAdapter(getActivity().getApplicationContext(), new ArrayList<TeamUserGroup>(), getWebServiceClient(), getDispatcher()));

        pullToRefreshListView = (ListView) viewGroup.findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshLayout = (PullToRefreshLayout) viewGroup.findViewById(R.id.pull_to_refresh_layout);

        // Every child of the layout can start a pull, and each pull reaches this view model
        // through onRefreshStarted.
        ActionBarPullToRefresh.
                from(getActivity()).
                options(Options.create().
                        scrollDistance(0.5f).
                        build()).
                allChildrenArePullable().
                listener(this).
                setup(pullToRefreshLayout);

        // The cast assumes the layout uses the default header transformer; the header text
        // background and progress bar are recolored with album colors.
        DefaultHeaderTransformer headerTransformer = (DefaultHeaderTransformer) pullToRefreshLayout.getHeaderTransformer();
        headerTransformer.getHeaderView().findViewById(R.id.ptr_text).setBackgroundColor(getActivity().getResources().getColor(R.color.album_color_pull_to_refresh_bar));
        headerTransformer.setProgressBarColor(getActivity().getResources().getColor(R.color.album_color_loading_bar));

        // The list progress bar starts hidden and is shown only while a fetch is pending.
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);

    }

    @Override
    public void onRefreshStarted(View view) {
        // Marking the layout refreshing lets the callbacks know to call setRefreshComplete. If a
        // fetch is already pending, this request is dropped and the pending callback completes the
        // refresh instead.
        pullToRefreshLayout.setRefreshing(true);
        requestUpdateFriends();
    }

    private void requestUpdateFriends() {
        if (!isAwaitingFriendsUpdate) {
            isAwaitingFriendsUpdate = true;
            pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);
            getWebServiceClient().getUserAlbum(new WebServiceListener<List<TeamUserGroup>>() {
                @Override
                public void onCompleted(List<TeamUserGroup> userTeamsDatas, boolean intermediate) {
                    // clear followed by addAll replaces the whole list with the fetched groups
                    // rather than appending to it.
                    albumListAdapter.clear();
                    albumListAdapter.addAll(userTeamsDatas);
                    isAwaitingFriendsUpdate = false;
                    friendsInited = true;
                    // Only a pull sets the refreshing state, so an initial load skips
                    // setRefreshComplete.
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshComplete();
                    }
                    pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // The pending flag is cleared and friendsInited is left as it was, so a later
                    // pull or initDataIfNeeded call can retry.
                    e.printStackTrace();

                    Toast.makeText(getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();

                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshComplete();
                    }
                    pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                    isAwaitingFriendsUpdate = false;
                }
            });
        }
    }

    /**
     * One row per team group. The base ArrayAdapter inflates album_item and sets its team text
     * from the group's toString, and getView then overwrites that text with the unescaped team
     * name.
     */
    private class AlbumListAdapter extends ArrayAdapter<TeamUserGroup> {

        private WebServiceClient serviceClient;
        private MessageDispatcher messageDispatcher;


        private AlbumListAdapter(@NotNull Context context, List<TeamUserGroup> objects, WebServiceClient webServiceClient, MessageDispatcher messageDispatcher) {
            super(context, R.layout.album_item, R.id.album_item_team_text, objects);
            this.serviceClient = webServiceClient;
            this.messageDispatcher = messageDispatcher;
        }

        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // A holder is looked up only when a recycled view was passed in. Otherwise the row's
            // children are found and a new sticker adapter with a minimum of three slots is
            // created.
            AlbumItemViewHolder viewHolder = convertView != null ? (AlbumItemViewHolder) view.getTag() : null;
            if (viewHolder == null) {
                viewHolder = new AlbumItemViewHolder();

                ViewGroup viewGroup = (ViewGroup) view;
                viewHolder.teamTitle = (TextView) viewGroup.findViewById(R.id.album_item_team_text);
                viewHolder.stickersGallery = (AdapterView<ListAdapter>) viewGroup.findViewById(R.id.album_item_stickers_gallery);
                viewHolder.stickersAdapter = new AlbumFriendsListAdapter(getContext(), 3, serviceClient);
                viewHolder.stickersGallery.setAdapter(viewHolder.stickersAdapter);
                // Tapping a friend dispatches user_message_popup_sticker with the User as payload;
                // tapping a blank slot, whose item is null, dispatches message_show_add_friends
                // with no payload.
                viewHolder.stickersGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NotNull AdapterView<?> adapterView, View view, int position, long id) {
                        User user = (User) adapterView.getAdapter().getItem(position);
                        if (user != null) {
                            Message message = Message.obtain();
                            message.what = R.id.user_message_popup_sticker;
                            message.obj = user;
                            messageDispatcher.dispatchMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = R.id.message_show_add_friends;
                            messageDispatcher.dispatchMessage(message);
                        }
                    }
                });

                ((HListView) viewHolder.stickersGallery).setSelector(new BlankDrawable());
            }

            TeamUserGroup teamUserGroup = getItem(position);
            viewHolder.teamTitle.setText(StringEscapeUtils.unescapeJava(teamUserGroup.getTeam().getTeamName()));
            // Setting the friends notifies the gallery, and selecting position 0 brings a reused
            // row back to its first slot.
            viewHolder.stickersAdapter.setFriends(teamUserGroup.getFriends());
            viewHolder.stickersGallery.setSelection(0);

            return view;
        }

        private class AlbumItemViewHolder {
            TextView teamTitle;
            AdapterView<ListAdapter> stickersGallery;
            AlbumFriendsListAdapter stickersAdapter;
        }
    }

    /**
     * Sticker gallery for one team group. It always reports at least minCount slots and pads with
     * null items that render as blank placeholders. For example, with minCount 3 and one friend,
     * getCount is 3, position 0 shows the friend's sticker and positions 1 and 2 are blank.
     */
    private class AlbumFriendsListAdapter extends BaseAdapter {

        private int minCount;
        private Context context;
        private List<User> friends;
        private WebServiceClient serviceClient;

        public List<User> getFriends() {
            return friends;
        }

        public void setFriends(List<User> friends) {
            this.friends = friends;
            notifyDataSetChanged();
        }

        private AlbumFriendsListAdapter(Context context, int minCount, WebServiceClient webServiceClient) {
            this.minCount = minCount;
            this.context = context;
            this.serviceClient = webServiceClient;
        }

        @Override
        public int getCount() {
            // A null friends list counts as empty, so a gallery still shows minCount blank slots
            // before setFriends is called.
            return Math.max(friends == null ? 0 : friends.size(), minCount);
        }

        @Nullable
        @Override
        public User getItem(int position) {
            return friends != null && position < friends.size() ? friends.get(position) : null;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a friend sticker and type 1 is a blank slot, so the list recycles each
            // layout only into positions of its own type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ?
                    1
                    : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, @Nullable View view, ViewGroup parent) {
            View stickerView;
            User u = getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (u == null) {
                // Views are tagged with their layout id. A passed-in view is reused only when its
                // tag matches the layout needed here; otherwise a new one is inflated and tagged.
                if (view == null || ((Integer) view.getTag()) != R.layout.album_sticker_blank) {
                    view = inflater.inflate(R.layout.album_sticker_blank, parent, false);
                    view.setTag(R.layout.album_sticker_blank);
                }
                TextView stickerBadge = (TextView) view.findViewById(R.id.album_get_friends_badge);
                // Badge numbers are position + 1 modulo 6: positions 0 to 4 show 1 to 5, position
                // 5 shows 0 and position 6 shows 1.
                stickerBadge.setText(String.valueOf((position + 1) % 6));
                stickerView = view;
            } else {
                if (view == null || ((Integer) view.getTag()) != R.layout.album_sticker_image) {
                    view = inflater.inflate(R.layout.album_sticker_image, parent, false);
                    view.setTag(R.layout.album_sticker_image);

                }
                NetworkImageView networkImageView = (NetworkImageView) view;
                // broken_sticker is the view's default image, and the client then loads the
                // sticker by name into this same view.
                networkImageView.setDefaultImageResId(R.drawable.broken_sticker);
                serviceClient.getImage(u.getStickerName(), (NetworkImageView) view);

                stickerView = networkImageView;
            }
            return stickerView;
        }
    }
}
