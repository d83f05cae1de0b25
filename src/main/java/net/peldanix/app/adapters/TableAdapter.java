/*
 * Flattens standing rounds into one list in which each round is a null entry followed by its
 * teams. getItemViewType maps null to header type 0 and any team to type 1, and getView lays each
 * out to match. A header takes its label from the entry after it and sizes itself in dp-based
 * rows; a team row shows the statistics and highlights the current user's team. getView casts the
 * context to MainActivityDagger, so the adapter must be built with that activity.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.model.Standing;
import net.peldanix.model.StandingRound;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.Nullable;

public class TableAdapter extends ArrayAdapter<Standing> implements RefreshableAdapter {
    private final Context context;

    /**
     * For rounds A with 2 teams and B with 3 the entries are null, a1, a2, null, b1, b2, b3: seven
     * rows with headers at 0 and 3.
     */
    public TableAdapter(Context context, List<StandingRound> rounds) {
        super(context, R.layout.stats_table_list_item);
        this.context = context;

        // Each round starts with a null entry that is shown as its header
        for(StandingRound round :rounds){
            add(null);
            addAll(round.getTeams());
        }
    }

    @Nullable
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Standing standingItem;

        if (getItemViewType(position) == 0) { //View type for header
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.stats_table_header_list, parent, false);
            }

            // A header takes its label from the next entry, the round's first team; a round without
            // teams, the last one included, has none.
            standingItem = position + 1 < getCount() ? getItem(position + 1) : null;

            // If there is no next entry, or the next one is another header, the view is returned
            // as inflated or recycled.
            if (standingItem != null) {
                String headerLabel = standingItem.getRoundName();
                // An empty round name collapses the header to zero height instead of showing a
                // blank bar.
                if(headerLabel.length() > 0) {
                    view.findViewById(R.id.top_fixture_item_header).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.top_fixture_item_header)).setText(standingItem.getRoundName());

                    // 28dp is converted for the screen density: at density 2.0 it is 56 px, so the
                    // first header is 2 × 56 = 112 px and later ones 3 × 56 = 168 px.
                    Resources r = context.getResources();
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, r.getDisplayMetrics());
                    int pixels = Math.round(px);

                    int rows = 3;
                    if(position == 0)
                        rows = 2;

                    // Set on every bind because a recycled header may have been collapsed to zero
                    // height.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pixels * rows));
                } else {
                    view.findViewById(R.id.top_fixture_item_header).setVisibility(View.GONE);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                }
            }

        } else { // View type for Table items
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.stats_table_list_item, parent, false);
            }

            standingItem = getItem(position);
            // Reset before the highlight check so a recycled row does not keep another team's
            // highlight.
            view.setBackgroundColor(Color.TRANSPARENT);

            // Position 0 is always a header, so every team row gets its position text; a position
            // of 0 is shown as empty.
            if (position != 0) {
                ((TextView) view.findViewById(R.id.positionColumn)).setText(standingItem.getPosition() == 0 ? "" : String.valueOf(standingItem.getPosition()));
            }
            TextView team = (TextView) view.findViewById(R.id.teamColumn);
            TextView played = (TextView) view.findViewById(R.id.playedColumn);
            TextView wins = (TextView) view.findViewById(R.id.winsColumn);
            TextView draws = (TextView) view.findViewById(R.id.drawsColumn);
            TextView looses = (TextView) view.findViewById(R.id.loosesColumn);
            TextView golesDifference = (TextView) view.findViewById(R.id.golesDifferenceColumn);
            TextView pts = (TextView) view.findViewById(R.id.ptsColumn);

            // The cast fails with any other context; the row is highlighted when its team id
            // equals the signed-in user's team id.
            MainActivityDagger mainActivity = (MainActivityDagger) this.getContext();
            if (standingItem.getTeamId() == mainActivity.getUserModel().getMe().getTeamId()) {
                view.setBackgroundColor(Color.rgb(16, 107, 144));
            }

            team.setText(String.valueOf(standingItem.getTeamInfo().getShortTeamName()));
            played.setText(String.valueOf(standingItem.getPlayed()));
            wins.setText(String.valueOf(standingItem.getWon()));
            draws.setText(String.valueOf(standingItem.getDrawn()));
            looses.setText(String.valueOf(standingItem.getLost()));
            // Goal difference is goals for minus goals against, for example 30 − 18 = 12.
            golesDifference.setText(String.valueOf(standingItem.getxFor() - standingItem.getAgainst()));
            pts.setText(String.valueOf(standingItem.getPoints()));

        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int result;

        // Null entries, added by the constructor, are the headers; every team entry is a table
        // row.
        Standing standingItem = getItem(position);

        if (standingItem == null)
            result = 0;  //View type for header
        else
            result = 1;  //View type for table items

        return result;
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
