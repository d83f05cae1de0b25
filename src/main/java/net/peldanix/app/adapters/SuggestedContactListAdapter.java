/*
 * Builds an invite screen from three row kinds: four fixed invite rows whose labels and thumbnails
 * are taken by position, a section header when there are suggestions, and one row per suggested
 * user. On a suggested row the user drags the sticker onto the contact container. That drop sends
 * a friend request; on success the position goes into selectedRows and the
 * OnRefreshAdapterListener gets the index into suggestedFriends, and on failure the sticker snaps
 * back. getCount, getItemViewType and getItem must agree on the offset STATIC_ROWS_COUNT +
 * STATIC_HEADER_COUNT, which is 5. The sticker x positions INITIAL_X_POS and SHIFTED_X_POS are
 * shared by all rows.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Friend;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.ConstrainedDragAndDropView;

public class SuggestedContactListAdapter extends ArrayAdapter<User> {
    private final Context context;
    private final WebServiceClient client;
    /**
     * Read by position for rows 0 to 3, so both this list and thumbnailList need at least four
     * entries.
     */
    private final ArrayList<String> labelList;
    private final ArrayList<Integer> thumbnailList;
    private OnRefreshAdapterListener onRefreshAdapterListener;
    /**
     * Shared by all rows: INITIAL_X_POS is rewritten whenever a suggested row is inflated, and
     * SHIFTED_X_POS after every accepted drop, so every selected row uses the last dropped
     * position.
     */
    private float INITIAL_X_POS, SHIFTED_X_POS;
    private final static int STATIC_HEADER_COUNT = 1;
    private final static int STATIC_ROWS_COUNT = 4;
    /**
     * Shown as a badge on row 0 only when greater than zero.
     */
    private final int friendRequestCount;

    /**
     * Kept by reference, so the caller's changes to this list show after the next
     * notifyDataSetChanged.
     */
    private List<User> suggestedFriends;
    private List<Integer> selectedRows;

    public void setOnRefreshAdapterListener(OnRefreshAdapterListener listener) {
        this.onRefreshAdapterListener = listener;
    }

    public SuggestedContactListAdapter(Context context, List<User> suggestedFriends, WebServiceClient client, ArrayList<String> labelList, ArrayList<Integer> thumbnailList, int friendRequestCount) {
        // No objects are passed to super; getCount and getItem are overridden to work from
        // suggestedFriends.
        super(context, R.layout.invite_suggested_contact_list_item);
        this.context = context;
        this.client = client;
        this.suggestedFriends = suggestedFriends;
        this.selectedRows = new ArrayList<>();
        this.labelList = labelList;
        this.thumbnailList = thumbnailList;
        this.friendRequestCount = friendRequestCount;
    }

    /**
     * With no suggestions only the four invite rows remain and the header is dropped; with 3
     * suggestions the count is 3 + 5 = 8, with rows 0 to 3 invites, 4 the header and 5 to 7 users.
     */
    @Override
    public int getCount() {
        if(suggestedFriends.size() == 0)
            return suggestedFriends.size() + STATIC_ROWS_COUNT;

        return suggestedFriends.size() + (STATIC_ROWS_COUNT + STATIC_HEADER_COUNT);
    }

    @Override
    public int getViewTypeCount(){
        // Matches the three values returned by getItemViewType, so the ListView recycles a view
        // only into a row of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int result;

        // With no suggestions getCount stops at 4, so only type 0 is reached here.
        if (suggestedFriends.size() == 0) {
            result = (position < STATIC_ROWS_COUNT ? 0 : 2);
        } else {
            if (position < STATIC_ROWS_COUNT) {
                result = 0;  //View type for invite header
            } else if (position == STATIC_ROWS_COUNT) {
                result = 1;  //View type for invite section header
            } else {
                result = 2;  //View type for suggested list
            }
        }
        return result;
    }

    @Override
    public User getItem(int position) {
        // Positions 0 to 4 are invite rows or the header and return null; position 5 maps to
        // suggestedFriends.get(0).
        return position < STATIC_ROWS_COUNT + STATIC_HEADER_COUNT ? null : suggestedFriends.get(position - (STATIC_ROWS_COUNT + STATIC_HEADER_COUNT));
    }

    static class ViewHolder {
        ConstrainedDragAndDropView rowContainer;
        NetworkImageView friendStickerView;
        TextView friendName;
        TextView friendTeamName;
        LinearLayout friendContainerStickerView;
        int position;
    }

    /**
     * Dragging is disabled before the request so the sticker cannot be dropped twice while it is
     * pending. On success the listener gets the index into suggestedFriends, for example position
     * 7 becomes 2. On error the handle moves back to INITIAL_X_POS and the sticker is set as the
     * drag handle again.
     */
    private void acceptFriendRequest(final ViewHolder holder, final int position) {
        holder.rowContainer.disableDragging();

        client.makeFriendRequest(String.valueOf(getItem(position).getUserId()), this, new WebServiceListener<Friend>() {
                @Override
                public void onCompleted(Friend result, boolean intermediate) {
                    if (!selectedRows.contains(position))
                        selectedRows.add(position);

                    // The listener is optional and may never have been set.
                    if (onRefreshAdapterListener != null)
                        onRefreshAdapterListener.onRefreshAdapter(position - (STATIC_ROWS_COUNT + STATIC_HEADER_COUNT));

                }
                @Override
                public void onError(Exception e){
                    holder.rowContainer.getDragHandle().setX(INITIAL_X_POS);
                    holder.rowContainer.setDragHandle(holder.friendStickerView);

                }
            });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        if (getItemViewType(position) == 0) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.invitation_list_item, parent, false);
            }

            // Add the friend requests counter if there are any
            if (position == 0 && friendRequestCount > 0) {
                view.findViewById(R.id.friend_request_badge_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.friend_request_badge_counter)).setText(String.valueOf(friendRequestCount));
            } else {
                view.findViewById(R.id.friend_request_badge_layout).setVisibility(View.GONE);
            }
            ((ImageView) view.findViewById(R.id.invitation_item_preview)).setImageResource(thumbnailList.get(position));
            ((TextView) view.findViewById(R.id.invitation_item_label)).setText(labelList.get(position));

        } else if (getItemViewType(position) == 1) {

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.invite_contacts_list_view_header, parent, false);
            }

            ((TextView) view.findViewById(R.id.invite_contact_list_header_text_view)).setText(context.getString(R.string.invite_friendsonFA));

        } else if (getItemViewType(position) == 2) {

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.invite_suggested_contact_list_item, parent, false);
                holder = new ViewHolder();
                holder.rowContainer = (ConstrainedDragAndDropView) view.findViewById(R.id.suggested_contacts_row_container);
                holder.friendStickerView = (NetworkImageView) view.findViewById(R.id.suggested_contacts_friend_sticker);
                holder.friendName = (TextView) view.findViewById(R.id.suggested_contacts_friend_name);
                holder.friendTeamName = (TextView) view.findViewById(R.id.suggested_contacts_team_name);
                holder.friendContainerStickerView = (LinearLayout) view.findViewById(R.id.suggested_contacts_contact_container);
                // Captured from the newly inflated sticker; rows bound later, recycled ones
                // included, are moved back to this value.
                INITIAL_X_POS = holder.friendStickerView.getX();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.position = position;
            // The sticker is both handle and drop target, so a drop on itself counts as no move
            // and snaps back in onDrop.
            holder.rowContainer.setDragHandle(view.findViewById(R.id.suggested_contacts_friend_sticker));
            holder.rowContainer.addDropTarget(view.findViewById(R.id.suggested_contacts_contact_container));
            holder.rowContainer.addDropTarget(view.findViewById(R.id.suggested_contacts_friend_sticker));

            // Unselected rows move the sticker back because a recycled view may have been shifted
            // for another user; selected rows stay locked at SHIFTED_X_POS.
            if(!selectedRows.contains(position)) {
                View stickerView = view.findViewById(R.id.suggested_contacts_friend_sticker);
                if(stickerView!= null)
                    stickerView.setX(INITIAL_X_POS);
            } else {
                View stickerView = view.findViewById(R.id.suggested_contacts_friend_sticker);
                holder.rowContainer.disableDragging();
                if(stickerView!= null)
                    stickerView.setX(SHIFTED_X_POS);
            }

            // The anonymous listener needs a final reference, and holder cannot be final because
            // both branches above assign it.
            final ViewHolder holderCopy = holder;

            holder.rowContainer.setDropListener(new ConstrainedDragAndDropView.DropListener() {
                @Override
                public void onDrop(int dropIndex, View dropTarget) {
                    // Only the contact container accepts the request; the dropped x is stored for
                    // later selected rows and the container background is cleared.
                    if (dropTarget.getId() == R.id.suggested_contacts_contact_container) {
                        acceptFriendRequest(holderCopy, position);

                        SHIFTED_X_POS = holderCopy.friendStickerView.getX();
                        holderCopy.friendContainerStickerView.setBackgroundDrawable(null);
                    } else {
                        holderCopy.rowContainer.getDragHandle().setX(INITIAL_X_POS);
                    }
                }
            });

            // Set before the load so the view has a fallback image while loading or without a
            // sticker.
            holder.friendStickerView.setDefaultImageResId(R.drawable.broken_sticker);
            client.getImage(getItem(position).getStickerName(), holder.friendStickerView);
            holder.friendName.setText(getItem(position).getUsername());
            // Each suggested user needs a non-null first team, or binding fails here.
            holder.friendTeamName.setText(getItem(position).getFirstTeam().getShortTeamName());
        }

        return view;
    }

    /**
     * Receives the index into suggestedFriends, not the adapter position.
     */
    public interface OnRefreshAdapterListener {
        public void onRefreshAdapter(int position);
    }
}
