/*
 * Lists users, each with an Add button that sends a friend request for that row's user. When a
 * request completes, the row's adapter position is stored in selectedRows and the list is rebound,
 * so that row shows a disabled button with empty text. The users come from the list passed to the
 * ArrayAdapter superclass. selectedRows is keyed by adapter position, not by user, so it matches
 * the right rows only while the list order stays the same.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Friend;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

public class SearchFAUsersAdapter extends ArrayAdapter<User> {

    private final Context context;
    private final WebServiceClient client;
    /**
     * Positions whose friend request completed; getView reads it to choose between the enabled
     * "Add" button and the disabled blank one.
     */
    private List<Integer> selectedRows;

    public SearchFAUsersAdapter(Context context, WebServiceClient client, List<User> faUsers) {
        // The superclass serves getCount and getItem from faUsers, so this class does not override
        // them.
        super(context, R.layout.invitation_fa_user_list_item, faUsers);
        this.context = context;
        this.client = client;
        this.selectedRows = new ArrayList<>();
    }

     static class ViewHolder {
        TextView contactName;
        NetworkImageView contactPhoto;
        Button addButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.invitation_fa_user_list_item, parent, false);
            holder = new ViewHolder();
            holder.contactName = (TextView)view.findViewById(R.id.search_list_contact_name);
            holder.contactPhoto = (NetworkImageView)view.findViewById(R.id.search_list_contact_image);
            holder.addButton = (Button)view.findViewById(R.id.search_list_contact_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        client.getImage(getItem(position).getStickerName(), holder.contactPhoto);

        holder.contactName.setText(getItem(position).getDisplayName());

        // If it's already been selected, disable the button
        if(!selectedRows.contains(position)) {
            holder.addButton.setEnabled(true);
            holder.addButton.setText("Add");
        } else {
            holder.addButton.setEnabled(false);
            holder.addButton.setText("");
        }

        // The listener is replaced on every bind, so a recycled button sends the request for the
        // position it shows now, captured through the final parameter.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.makeFriendRequest(String.valueOf(getItem(position).getUserId()), this, new WebServiceListener<Friend>() {
                    @Override
                    public void onCompleted(Friend result, boolean intermediate) {
                        // The contains check keeps two replies to a double tap from storing the
                        // same position twice.
                        if (!selectedRows.contains(position))
                            selectedRows.add(position);

                        // Rebinding disables the button of the row that shows this user, if any;
                        // a view recycled for another user before the reply stays as it is.
                        notifyDataSetChanged();

                        // The event is logged only after a successful reply, not when the button
                        // is pressed.
                        FlurryAgent.logEvent("Add FA User Pressed");
                    }

                    // On failure nothing is stored, so the button stays enabled and the user can
                    // try again.
                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });

        return view;
    }
}
