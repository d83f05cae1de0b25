/*
 * Lists pending friend requests, where the user accepts one by dragging the friend's sticker onto
 * the contact area of its row. getView binds each recycled row through a ViewHolder and installs a
 * drop listener. A drop on the contact container calls acceptFriendRequest, which sends the
 * request and, on success, records the row position in selectedRows and asks the registered
 * listener to refresh. Later binds read selectedRows to lock accepted rows with the sticker at its
 * dropped X. Two shared X fields hold the resting and dropped sticker offsets for all rows.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Friend;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.ConstrainedDragAndDropView;

public class PendingFriendsRequestAdapter extends ArrayAdapter<Friend> {

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips these findViewById
     * lookups.
     */
    static class ViewHolder {
        LinearLayout friendContainerStickerView;
        NetworkImageView friendStickerView;
        ConstrainedDragAndDropView rowContainer;
        TextView friendName;
        TextView friendTeamName;
        int position;
    }

    public void setOnRefreshAdapterListener(OnRefreshAdapterListener onRefreshAdapterListener) {
        this.onRefreshAdapterListener = onRefreshAdapterListener;
    }

    /**
     * Called after each successful accept so the owner can reload or redraw the list.
     */
    public interface OnRefreshAdapterListener {
        public void onRefreshAdapter();
    }

    private OnRefreshAdapterListener onRefreshAdapterListener;
    private final Context context;
    private final WebServiceClient client;
    /**
     * Resting X of the sticker, read from the most recently inflated row and shared by every row.
     */
    private float INITIAL_X_POS;
    /**
     * X where the sticker ended after the last drop on a contact container; every accepted row is
     * placed here.
     */
    private float SHIFTED_X_POS;
    /**
     * Positions of rows whose request was accepted; a position is added only once.
     */
    private List<Integer> selectedRows;

    /**
     * The given friends are added to the adapter's own backing list, so later changes to the
     * caller's list are not seen here.
     */
    public PendingFriendsRequestAdapter(Context context,
                                        WebServiceClient client,
                                        List<Friend> friends,
                                        View footerView) {
        super(context, R.layout.invitation_pending_list_item);
        this.context = context;
        this.client = client;
        this.addAll(friends);
        selectedRows = new ArrayList<Integer>();
    }


    /**
     * Dragging is disabled before the request is sent, so the sticker cannot be moved while the
     * request is pending; the friend's id is sent to the client as a string.
     */
    private void acceptFriendRequest(final ViewHolder holder, final int position) {
        FlurryAgent.logEvent("Friend Requests 'Accept' Pressed", false);
        holder.rowContainer.disableDragging();
        client.acceptFriendRequest(String.valueOf(getItem(position).getUserFriendId()),
                this,
                new WebServiceListener<List<Friend>>() {
                    @Override
                    public void onCompleted(List<Friend> friends, boolean fromCache) {
                        // The check keeps selectedRows free of duplicates if the same row is
                        // accepted again.
                        if (!selectedRows.contains(position)) selectedRows.add(position);
                        if (onRefreshAdapterListener != null) onRefreshAdapterListener.onRefreshAdapter();
                    }

                    @Override
                    public void onError(Exception e) {
                        // When accepting fails the sticker goes back to its resting X and setting
                        // its drag handle again makes it draggable again.
                        holder.rowContainer
                                .getDragHandle()
                                .setX(INITIAL_X_POS);

                        holder.rowContainer.setDragHandle(holder.friendStickerView);
                    }
                }
        );
    }

    /**
     * Drag setup is reapplied on every bind because a recycled row may last have shown a different
     * request, possibly an accepted one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.invitation_pending_list_item, parent, false);
            holder = new ViewHolder();
            holder.friendStickerView = (NetworkImageView)
                    rowView.findViewById(R.id.invite_pending_friend_sticker);
            holder.friendContainerStickerView = (LinearLayout)
                    rowView.findViewById(R.id.invite_pending_contact_container);
            holder.rowContainer = (ConstrainedDragAndDropView)
                    rowView.findViewById(R.id.invite_pending_row_container);
            holder.friendName = (TextView)
                    rowView.findViewById(R.id.invite_pending_friend_name);
            holder.friendTeamName = (TextView)
                    rowView.findViewById(R.id.invite_pending_team_name);

            // INITIAL_X_POS is overwritten each time a new row is inflated, not when a row is
            // recycled.
            INITIAL_X_POS = holder.friendStickerView.getX();
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.position = position;
        holder.rowContainer.setDragHandle(rowView.findViewById(R.id.invite_pending_friend_sticker));
        holder.rowContainer.addDropTarget(rowView.findViewById(R.id.invite_pending_contact_container));
        holder.rowContainer.addDropTarget(rowView.findViewById(R.id.invite_pending_friend_sticker));
        // Accepted rows keep the sticker in its dropped position and can no longer be dragged
        if (selectedRows.contains(position)) {
            View view = rowView.findViewById(R.id.invite_pending_friend_sticker);
            holder.rowContainer.disableDragging();
            if (view != null) view.setX(SHIFTED_X_POS);
        } else {
            // Rows not yet accepted are reset to the resting X, so a recycled row does not keep a
            // sticker that was moved for another request.
            View view = rowView.findViewById(R.id.invite_pending_friend_sticker);
            if (view != null) view.setX(INITIAL_X_POS);
        }
        // The listener captures this call's position and holder, so a drop acts on the request
        // currently bound to this row.
        holder.rowContainer.setDropListener(
                new ConstrainedDragAndDropView.DropListener() {
                    @Override
                    public void onDrop(int fromPosition, View dropTarget) {
                        // Only a drop on the contact container accepts; any other drop target,
                        // such as the sticker itself, snaps the sticker back to INITIAL_X_POS.
                        if (dropTarget.getId() == R.id.invite_pending_contact_container) {
                            acceptFriendRequest(holder, position);
                            // The dropped position is saved so that later binds of accepted rows
                            // can restore it.
                            SHIFTED_X_POS = holder.friendStickerView.getX();
                            holder.friendContainerStickerView.setBackgroundDrawable(null);
                        } else {
                            holder.rowContainer
                                    .getDragHandle()
                                    .setX(INITIAL_X_POS);
                        }
                    }
                }
        );
        // NetworkImageView shows this drawable until the sticker image has loaded.
        holder.friendStickerView.setDefaultImageResId(R.drawable.broken_sticker);
        client.getImage(getItem(position)
                        .getUserStickerName(),
                holder.friendStickerView
        );
        holder.friendName.setText(getItem(position).getUserUserName());
        holder.friendTeamName.setText(getItem(position).getUserFirstTeamName());
        return rowView;
    }

}
