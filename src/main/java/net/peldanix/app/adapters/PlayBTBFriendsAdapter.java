package net.peldanix.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.FAPredFriendEntry;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The adapter controlling data for the list of friends' predictions.
 * The base class of this adapter is of type ArrayAdapter, which itself is a specific
 * Adapter (just like ListAdapter, BaseAdapter and more).
 * An adapter is used to decouple the data from its representation.
 * That is, data is in the model, and in case of an AdapterView, it contains an adapter
 * configured for certain data, where the AdapterView just displays the adapter data.
 * This way an AdapterView does not know anything about the underlying data.
 */
public class PlayBTBFriendsAdapter extends ArrayAdapter<FAPredFriendEntry> implements
        AdapterView.OnItemClickListener, RefreshableAdapter {
    /**
     * App context.
     */
    private final Context context;
    @NotNull
    private final WebServiceClient client;

    /**
     * Friends' prediction entries, displayed in the list.
     */
    private final List<FAPredFriendEntry> results;
    private int MAX_FRIENDS_PREDICTIONS = 3;
    public static boolean isEditingPrediction;

    /**
     * Constructor
     *
     * @param context App context
     * @param items   Items in the list
     */
    public PlayBTBFriendsAdapter(@NotNull Activity context, @NotNull WebServiceClient client, List<FAPredFriendEntry> items) {
        // No items are passed to the base class, so getCount and getItem are overridden to read
        // from results.
        super(context, R.layout.play_table_user_item);
        this.context = context;
        this.client = client;
        this.results = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public int getCount() {
        // Reads the list passed in directly, so changes to it show after refresh().
        return results.size();
    }


    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public FAPredFriendEntry getItem(int position) {
        return results.get(position);
    }

    /**
     * Populate new items in the list.
     */
    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Throws IndexOutOfBoundsException if results has shrunk without a refresh.
        final FAPredFriendEntry tableItem = getItem(position);

        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout here is play_btb_friend_pred_item, which is not the one given to the base
        // constructor. Views are inflated here, so only this one is used.
        if (view == null) {
            view = inflater.inflate(R.layout.play_btb_friend_pred_item, parent, false);
            holder = new ViewHolder();
            holder.friendName = (TextView) view.findViewById(R.id.tvFriendName);
            holder.homeScore = (TextView) view.findViewById(R.id.tvHomeTeamScore);
            holder.awayScore = (TextView) view.findViewById(R.id.tvAwayTeamScore);
            holder.userAvatar = (NetworkImageView) view.findViewById(R.id.friendSticker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.position = position;

        holder.friendName.setText(tableItem.getUsername());
        holder.homeScore.setText(String.valueOf(tableItem.getHomeScore()));
        holder.awayScore.setText(String.valueOf(tableItem.getAwayScore()));
        // Runs on every bind, including recycled rows, so the avatar view gets the current entry's
        // image request.
        client.getImage(tableItem.getStickername(),holder.userAvatar);

        return view;
    }

    /**
     * This is a separate static flag from the one in PlayBTBAdapter; setting one leaves the other
     * unchanged.
     */
    public static void setIsEditingPrediction(boolean pIsEditingPrediction){
        isEditingPrediction = pIsEditingPrediction;
    }

    private String getFormattedFixtureDate(Date matchDate) {
        // Format the date using the device's current time zone.
        SimpleDateFormat format = new SimpleDateFormat(
                "EEEE dd MMM - HH:mm", context.getResources().getConfiguration().locale);
        return format.format(matchDate);
    }

    public class ViewHolder {
        int position;
        TextView friendName;
        TextView homeScore;
        TextView awayScore;
        NetworkImageView userAvatar;

    }

}
