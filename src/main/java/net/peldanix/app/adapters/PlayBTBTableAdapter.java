/*
 * Shows the results of the first play-table item as table rows, one row per PlayTableResults. The
 * constructor copies those results into its own list, and getCount and getItem read from that
 * list, because the ArrayAdapter superclass is built without data. getView reuses recycled rows
 * through a ViewHolder and fills position, name, team, boss marker, points and avatar from the
 * entry at that index. refresh rebinds the visible rows, and the static isEditingPrediction flag
 * is shared by every instance through setIsEditingPrediction.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.PlayTableItem;
import net.peldanix.model.PlayTableResults;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayBTBTableAdapter extends ArrayAdapter<PlayTableResults> implements AdapterView.OnItemClickListener, RefreshableAdapter {

    private final Context context;
    @NotNull
    private final WebServiceClient client;
    /**
     * Static, so one value is shared by every adapter instance and changed only through
     * setIsEditingPrediction.
     */
    public static boolean isEditingPrediction;
    private final List<PlayTableResults> results;

    private int MAX_FRIENDS_PREDICTIONS = 3;

    /**
     * items must hold at least one element, since items.get(0) throws on an empty list; only the
     * first item's results are shown, and they are copied into a new list, so later additions to
     * the list returned by getResults do not reach this adapter.
     */
    public PlayBTBTableAdapter(@NotNull FragmentActivity fragmentActivity, @NotNull WebServiceClient client, List<PlayTableItem> items) {
        super(fragmentActivity, R.layout.play_table_user_item);
        this.context = fragmentActivity;
        this.client = client;
        List<PlayTableResults> tempResults = new ArrayList<>();
        for(PlayTableResults results :items.get(0).getResults()) {
            tempResults.add(results);
        }
        this.results = tempResults;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Counts the copied results rather than the superclass storage, which stays empty because no
     * objects were passed to super.
     */
    @Override
    public int getCount() {return results.size(); }

    /**
     * Rebinds rows from the same results list, which is fixed at construction, so only changes
     * made inside its entries become visible.
     */
    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public PlayTableResults getItem(int position) {
        return results.get(position);
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    static public class ViewHolder {
        TextView friendName;
        TextView teamName;
        TextView theBoss;
        TextView posNumber;
        TextView friendPoints;
        TextView friendMoAv;
        NetworkImageView userAvatar;

        int position;
    }

    @Nullable
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        ViewHolder holder;
        final PlayTableResults tableItem = getItem(position);

        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so one is inflated with attachToRoot
        // false and left for the ListView to attach.
        if (view == null) {
            view = inflater.inflate(R.layout.play_table_user_item, parent, false);
            holder = new ViewHolder();
            holder.friendName =  (TextView) view.findViewById(R.id.tvFriendName);
            holder.teamName =  (TextView) view.findViewById(R.id.tvFriendTeam);
            holder.theBoss = (TextView) view.findViewById(R.id.tvTheBoss);
            holder.friendPoints = (TextView) view.findViewById(R.id.tvPoints);
            holder.friendMoAv = (TextView) view.findViewById(R.id.tvMoAv);
            holder.posNumber = (TextView) view.findViewById(R.id.tvTablePos);
            holder.userAvatar = (NetworkImageView) view.findViewById(R.id.friendSticker);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Reset on every bind because a recycled view may have shown another position before.
        holder.position = position;

        holder.posNumber.setText(String.valueOf(tableItem.getPosition()));
        holder.friendName.setText(tableItem.getUsername());
        holder.teamName.setText(tableItem.getTeamName());
        // Both branches set visibility so a recycled row cannot keep the previous entry's marker;
        // INVISIBLE still reserves its space, so the columns keep their place.
        if (tableItem.getIsTheBoss()) {
            holder.theBoss.setVisibility(View.VISIBLE);
        }
        else
            holder.theBoss.setVisibility(View.INVISIBLE);

        holder.friendPoints.setText(String.valueOf(tableItem.getPointsTotal()));
        // The avatar view is handed to the client with the sticker name on every bind, recycled
        // rows included.
        client.getImage(tableItem.getStickerName(), holder.userAvatar);

        return view;
    }

    public static void setIsEditingPrediction(boolean pIsEditingPrediction){
        isEditingPrediction = pIsEditingPrediction;
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe, and uses
     * the configuration locale so weekday and month names follow the device language.
     */
    private String getFormattedFixtureDate(Date fixtureDate) {

        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMM - HH:mm", context.getResources().getConfiguration().locale);
        return format.format(fixtureDate);
    }

}
