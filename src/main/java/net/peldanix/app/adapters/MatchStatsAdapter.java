/*
 * Renders a fixed five-row panel of match statistics: total shots, shot accuracy, pass accuracy,
 * corners and cards. For each row getView scans the whole TeamStats list for one or two stat type
 * keys. It keeps entries whose team ID equals the home or away ID read from the hosting
 * MatchStatsActivity, and sums their first and second half values. Rows 0 to 3 turn the sums into
 * two number labels and the weights of two bar segments per team. Row 4 fills two containers with
 * card icons instead. Because rows are recycled, each case sets its label and the card containers'
 * visibility itself.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.peldanix.R;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.model.TeamStats;

import org.jetbrains.annotations.NotNull;

/**
 * Row content is chosen by position, not by the item at that position; the list passed in serves
 * as a pool of stats to search. The resourceId goes to ArrayAdapter, but getView inflates its own
 * fixed layout.
 */
public class MatchStatsAdapter  extends ArrayAdapter<TeamStats> {


    /**
     * This is the same list reference handed to the superclass, and getView reads it on every
     * call, so entries added through it show up the next time a row is bound.
     */
    private final List<TeamStats> teamStats;

    /**
     * Used for strings, colours, drawables and display metrics, and cast to MatchStatsActivity for
     * the team IDs. The cast runs only once an entry's stat type matches a row's key, and it
     * throws ClassCastException if the context is any other class.
     */
    private final Context context;

    public MatchStatsAdapter(@NotNull Context context, int resourceId, List<TeamStats> list){
        super(context, resourceId, list);
        this.teamStats = list;
        this.context = context;
    }

    /**
     * Fixed at five, one per switch case 0 to 4, whatever the list size. With an empty list the
     * five rows still appear, showing 0, 0%, 0%, 0 and 0 with no card icons.
     */
    @Override
    public int getCount(){
        return 5;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent){

        // A recycled row keeps whatever its previous binding set, possibly for another position,
        // so a case that draws a view has to set that view's properties itself.
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.stats_match_team_stats_item, null);
        }

        // Each team side has a number label and a bar made of two image views, one named
        // transparent and one named white; these lookups run on every bind because no view holder
        // is cached.
        TextView statsHomeNumberTeamView = (TextView) v.findViewById(R.id.stats_home_team_number);
        ImageView statsHomeTeamIconViewTransparent = (ImageView) v.findViewById(R.id.stats_home_team_icon_view_transparent);
        ImageView statsHomeTeamIconViewWhite = (ImageView) v.findViewById(R.id.stats_home_team_icon_view_white);
        TextView statsFieldView = (TextView) v.findViewById(R.id.stats_field_name);
        ImageView statsAwayTeamIconViewTransparent = (ImageView) v.findViewById(R.id.stats_away_team_icon_view_transparent);
        ImageView statsAwayTeamIconViewWhite = (ImageView) v.findViewById(R.id.stats_away_team_icon_view_white);
        TextView statsAwayNumberTeamView = (TextView) v.findViewById(R.id.stats_away_team_number);


        // Card icon containers, shown only by case 4 and hidden by the other four cases.
        final LinearLayout homeCardsView = (LinearLayout) v.findViewById(R.id.homeCardsView);
        final LinearLayout awayCardsView = (LinearLayout) v.findViewById(R.id.awayCardsView);

        // Position picks the statistic; a position outside 0 to 4 matches no case and the view is
        // returned as it was inflated or recycled.
        switch (position){
            case 0:

                // Total shots: the team colour goes on the white-named segment and transparent on
                // the other, with counts taken from total_scoring_att entries.
                statsFieldView.setText(context.getString(R.string.total_shots));
                statsHomeTeamIconViewTransparent.setBackgroundColor(Color.TRANSPARENT);
                statsHomeTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_green_world_cup_color));
                statsAwayTeamIconViewTransparent.setBackgroundColor(Color.TRANSPARENT);
                statsAwayTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_blue_world_cup_color));
                homeCardsView.setVisibility(View.GONE);
                awayCardsView.setVisibility(View.GONE);

                int homeShots = 0;
                int awayShots = 0;

                // Fresh MATCH_PARENT params are created on each bind, so weights from an earlier
                // binding of this row are replaced rather than edited.
                LinearLayout.LayoutParams homeLayoutTransparentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams homeLayoutWhiteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                LinearLayout.LayoutParams awayLayoutTransperentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams awayLayoutWhiteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);




                // For each total_scoring_att entry the halves are summed as floats and rounded,
                // e.g. 4.0 + 3.0 gives 7. A later entry for the same team overwrites an earlier
                // one, and a team ID equal to neither side is skipped. If the home and away IDs
                // were equal, the else-if would send every match to home.
                for (int i = 0; i < teamStats.size(); i++){
                    if (teamStats.get(i).getStatType().equals("total_scoring_att")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }

                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }
                    }
                }
                statsHomeNumberTeamView.setText(String.valueOf(homeShots));
                statsAwayNumberTeamView.setText(String.valueOf(awayShots));


                // With both counts at zero the share below would be 0/0, a float NaN, so fixed
                // weights of 0 and 1 are used instead.
                if (homeShots == 0 && awayShots == 0){
                    homeLayoutTransparentParams.weight = 0.0f;
                    homeLayoutWhiteParams.weight = 1.0f;
                    awayLayoutTransperentParams.weight = 0.0f;
                    awayLayoutWhiteParams.weight = 1.0f;
                }
                else {

                    // Each transparent weight is that team's share of the combined total, and the
                    // white one takes the rest. Home 6 and away 2 give home 0.75 and 0.25, and
                    // away 0.25 and 0.75.
                    homeLayoutTransparentParams.weight = (float) homeShots / (float) (homeShots + awayShots);
                    homeLayoutWhiteParams.weight = 1.0f - homeLayoutTransparentParams.weight;

                    awayLayoutTransperentParams.weight = (float) awayShots / (float) (homeShots + awayShots);
                    awayLayoutWhiteParams.weight = 1.0f - awayLayoutTransperentParams.weight;
                }
                // Setting new layout params requests a fresh layout, so the weights take effect on
                // the next layout pass.
                statsHomeTeamIconViewTransparent.setLayoutParams(homeLayoutTransparentParams);
                statsHomeTeamIconViewWhite.setLayoutParams(homeLayoutWhiteParams);

                statsAwayTeamIconViewTransparent.setLayoutParams(awayLayoutTransperentParams);
                statsAwayTeamIconViewWhite.setLayoutParams(awayLayoutWhiteParams);

                break;
            case 1:
                // Shot accuracy: each side compares its ontarget_scoring_att count with its own
                // total_scoring_att count.
                statsFieldView.setText(context.getString(R.string.shot_accuracy));
                homeCardsView.setVisibility(View.GONE);
                awayCardsView.setVisibility(View.GONE);

                int homeOntargetShots = 0;
                int awayOntargetShots = 0;
                int homeTotalShots = 0;
                int awayTotalShots = 0;


                LinearLayout.LayoutParams homeTransparentLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams awayTransparentLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                LinearLayout.LayoutParams homeWhiteLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams awayWhiteLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                // Both counts for both teams come from one pass over the list, with the same
                // rounding and last-entry-wins rule as row 0.
                for (int i = 0; i < teamStats.size(); i++){
                    if (teamStats.get(i).getStatType().equals("ontarget_scoring_att")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeOntargetShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }

                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayOntargetShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }

                    }
                    if (teamStats.get(i).getStatType().equals("total_scoring_att")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeTotalShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }
                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayTotalShots = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }
                    }
                }

                // Each team's shots on target over its own total shots; a team without shots gets 0.
                float homeOntargetPart = homeTotalShots == 0 ? 0 : (float) homeOntargetShots / (float) homeTotalShots;
                float awayOntargetPart = awayTotalShots == 0 ? 0 : (float) awayOntargetShots / (float) awayTotalShots;


                // Unlike rows 0 and 3, the non-coloured segment gets a white background here,
                // dimmed by the alpha set further down.
                statsHomeTeamIconViewTransparent.setBackgroundColor(Color.WHITE);
                statsHomeTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_green_world_cup_color));
                statsAwayTeamIconViewTransparent.setBackgroundColor(Color.WHITE);
                statsAwayTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_blue_world_cup_color));
                // This branches on the on-target counts only: home 0 of 5 and away 0 of 3 land
                // here as 0% each. When just one team has on-target shots the else branch runs,
                // and a side with no total shots still gets 0 from the guard above.
                if (homeOntargetShots == 0 && awayOntargetShots == 0){
                    statsHomeNumberTeamView.setText("0%");
                    statsAwayNumberTeamView.setText("0%");
                    homeTransparentLayout.weight = 0.0f;
                    homeWhiteLayout.weight = 1.0f;
                    awayTransparentLayout.weight = 0.0f;
                    awayWhiteLayout.weight = 1.0f;
                }
                else {
                    // Accuracy within each team, not a share between teams. For example, 3 on
                    // target of 10 shots shows 30%.
                    statsHomeNumberTeamView.setText(String.valueOf(Math.round(100 * homeOntargetPart))+"%");
                    statsAwayNumberTeamView.setText(String.valueOf(Math.round(100 * awayOntargetPart))+"%");

                    // The weights are each team's own ratio, so 3 of 10 gives 0.3 and 0.7
                    // regardless of the other team.
                    homeTransparentLayout.weight = homeOntargetPart;
                    homeWhiteLayout.weight = 1.0f - homeTransparentLayout.weight;
                    awayTransparentLayout.weight = awayOntargetPart;
                    awayWhiteLayout.weight = 1.0f - awayTransparentLayout.weight;
                }
                statsHomeTeamIconViewTransparent.setLayoutParams(homeTransparentLayout);
                // Alpha 0.4 is applied in rows 1 and 2 only.
                statsHomeTeamIconViewTransparent.setAlpha(0.4f);
                statsHomeTeamIconViewWhite.setLayoutParams(homeWhiteLayout);

                statsAwayTeamIconViewTransparent.setLayoutParams(awayTransparentLayout);
                statsAwayTeamIconViewTransparent.setAlpha(0.4f);
                statsAwayTeamIconViewWhite.setLayoutParams(awayWhiteLayout);

                break;
            case 2:
                // Pass accuracy: accurate_pass over total_pass for each team, with a separate zero
                // guard for each side rather than one shared guard.
                statsFieldView.setText(context.getString(R.string.pass_accuracy));

                homeCardsView.setVisibility(View.GONE);
                awayCardsView.setVisibility(View.GONE);

                // Pass sums stay unrounded floats until the percentage is computed.
                float homeAccuratePasses = 0;
                float awayAccuratePasses = 0;

                float homePasses = 0;
                float awayPasses = 0;

                // These percentages stay 0 unless both of a team's pass counts are non-zero, and
                // they also drive the bar weights below.
                int homePasspart = 0;
                int awayPasspart = 0;


                for (int i = 0; i < teamStats.size(); i++){
                    if (teamStats.get(i).getStatType().equals("accurate_pass")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeAccuratePasses = teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf();
                        }

                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayAccuratePasses = teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf();
                        }

                    }

                    if (teamStats.get(i).getStatType().equals("total_pass")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homePasses = teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf();
                        }
                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayPasses = teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf();
                        }
                    }

                }

                // Either count at zero gives 0%, which also keeps the division from running on a
                // zero total.
                if (homeAccuratePasses == 0 || homePasses == 0){
                    statsHomeNumberTeamView.setText("0%");
                }
                else {

                    // For example, 412 accurate passes of 500 give 0.824, times 100 is 82.4, which
                    // rounds to 82.
                    homePasspart = Math.round(100 * (homeAccuratePasses / homePasses));
                    statsHomeNumberTeamView.setText(String.valueOf(homePasspart) + "%");
                }


                if (awayAccuratePasses == 0 || awayPasses == 0){
                    statsAwayNumberTeamView.setText("0%");
                }
                else {
                    awayPasspart = Math.round(100 * (awayAccuratePasses / awayPasses));
                    statsAwayNumberTeamView.setText(String.valueOf(awayPasspart) + "%");
                }



                LinearLayout.LayoutParams homeViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams homeViewParamsWhite = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                statsHomeTeamIconViewTransparent.setBackgroundColor(Color.WHITE);
                statsHomeTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_green_world_cup_color));
                statsAwayTeamIconViewTransparent.setBackgroundColor(Color.WHITE);
                statsAwayTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_blue_world_cup_color));

                // The weight comes from the rounded percentage, so 82 gives 0.82 and 0.18; the bar
                // matches the shown figure rather than the exact ratio.
                homeViewParams.weight = (float) homePasspart / 100;
                homeViewParamsWhite.weight = 1.0f - homeViewParams.weight;


                statsHomeTeamIconViewTransparent.setLayoutParams(homeViewParams);
                statsHomeTeamIconViewTransparent.setAlpha(0.4f);
                statsHomeTeamIconViewWhite.setLayoutParams(homeViewParamsWhite);


                LinearLayout.LayoutParams awayViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams awayViewParamsWhite = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                awayViewParams.weight = (float) awayPasspart / 100;
                awayViewParamsWhite.weight = 1.0f - awayViewParams.weight;

                statsAwayTeamIconViewTransparent.setLayoutParams(awayViewParams);
                statsAwayTeamIconViewTransparent.setAlpha(0.4f);
                statsAwayTeamIconViewWhite.setLayoutParams(awayViewParamsWhite);

                break;
            case 3:
                // Corners: counts come from won_corners and are drawn with the same
                // share-of-combined-total scheme as total shots.
                statsFieldView.setText(context.getString(R.string.corners));
                homeCardsView.setVisibility(View.GONE);
                awayCardsView.setVisibility(View.GONE);
                statsHomeTeamIconViewTransparent.setBackgroundColor(Color.TRANSPARENT);
                statsHomeTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_green_world_cup_color));
                statsAwayTeamIconViewTransparent.setBackgroundColor(Color.TRANSPARENT);
                statsAwayTeamIconViewWhite.setBackgroundColor(context.getResources().getColor(R.color.stats_blue_world_cup_color));

                int homeCorners = 0;
                int awayCorners = 0;

               LinearLayout.LayoutParams homeCornersTransparentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams homeCornersWhiteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                LinearLayout.LayoutParams awayCornersTransperentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams awayCornerWhiteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                for (int i = 0; i < teamStats.size(); i++){
                    if (teamStats.get(i).getStatType().equals("won_corners")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeCorners = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }

                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayCorners = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());

                        }

                    }
                }

                statsHomeNumberTeamView.setText(String.valueOf(homeCorners));
                statsAwayNumberTeamView.setText(String.valueOf(awayCorners));

                // Zero corners on both sides would make the share 0/0, so fixed weights of 0 and 1
                // are used.
                if (homeCorners == 0 && awayCorners == 0){
                    homeCornersTransparentParams.weight = 0.0f;
                    homeCornersWhiteParams.weight = 1.0f;
                    awayCornersTransperentParams.weight = 0.0f;
                    awayCornerWhiteParams.weight = 1.0f;
                }
                else {
                    // 3 home corners and 5 away corners give transparent weights of 0.375 and
                    // 0.625, and white weights of 0.625 and 0.375.
                    homeCornersTransparentParams.weight = (float) homeCorners / (float) (homeCorners + awayCorners);
                    homeCornersWhiteParams.weight = 1.0f - homeCornersTransparentParams.weight;
                    awayCornersTransperentParams.weight = (float) awayCorners / (float) (homeCorners + awayCorners);
                    awayCornerWhiteParams.weight = 1.0f - awayCornersTransperentParams.weight;
                }

                statsHomeTeamIconViewTransparent.setLayoutParams(homeCornersTransparentParams);
                statsHomeTeamIconViewWhite.setLayoutParams(homeCornersWhiteParams);
                statsAwayTeamIconViewTransparent.setLayoutParams(awayCornersTransperentParams);
                statsAwayTeamIconViewWhite.setLayoutParams(awayCornerWhiteParams);
                break;
            case 4:
                // Cards: no bar weights are set here; the number is yellow plus red cards, and
                // each container receives one icon per card.
                statsFieldView.setText(context.getString(R.string.cards));
                homeCardsView.setVisibility(View.VISIBLE);
                awayCardsView.setVisibility(View.VISIBLE);
                // Clearing first is needed because a recycled row may still hold icons from an
                // earlier bind, and new icons would otherwise be added to them.
                homeCardsView.removeAllViews();
                awayCardsView.removeAllViews();

                int homeYelloCards = 0;
                int awayYellowCards = 0;

                int homeRedCards = 0;
                int awayRedCards = 0;


                for (int i = 0; i < teamStats.size(); i++){
                    // Yellow counts come from total_yel_card and red counts from total_red_card,
                    // rounded after summing the halves as in the other rows.
                    if (teamStats.get(i).getStatType().equals("total_yel_card")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeYelloCards = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }

                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayYellowCards = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());

                        }
                    }

                    if (teamStats.get(i).getStatType().equals("total_red_card")){
                        if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                            homeRedCards = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }
                        else if (teamStats.get(i).getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                            awayRedCards = Math.round(teamStats.get(i).getFirstHalf() + teamStats.get(i).getSecondHalf());
                        }
                    }

                }

                statsHomeNumberTeamView.setText(String.valueOf(homeYelloCards + homeRedCards));
                statsAwayNumberTeamView.setText(String.valueOf(awayYellowCards + awayRedCards));

                // Sizes are given in dp, converted to pixels for the current density and rounded.
                // At density 2.0, 12.6 dp becomes 25 px, 16 dp becomes 32 px and 1.6 dp becomes 3
                // px.
                int cardWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        12.6f, context.getResources().getDisplayMetrics()));

                int cardHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16f, context.getResources().getDisplayMetrics()));

                int cardMarginBeetwenCards = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1.6f, context.getResources().getDisplayMetrics()));


                // yellow cards first, then red cards
                for (int count = 0; count < homeYelloCards + homeRedCards; count++){
                    ImageView cardView = new ImageView(context);
                    // The index decides the colour: 2 yellow and 1 red give yellow icons at
                    // indices 0 and 1 and a red icon at index 2.
                    if (count < homeYelloCards){
                        cardView.setImageDrawable(context.getResources().getDrawable(R.drawable.yellowcard));
                    }
                    else {
                        cardView.setImageDrawable(context.getResources().getDrawable(R.drawable.redcard));
                    }

                    LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
                    // The margin on both sides puts twice the margin between neighbouring icons,
                    // e.g. 6 px at density 2.0.
                    cardViewParams.setMargins(cardMarginBeetwenCards, 0, cardMarginBeetwenCards, 0);
                    cardView.setLayoutParams(cardViewParams);

                    homeCardsView.addView(cardView);
                }

                // Away icons follow the same order and sizing in their own container.
                for (int count = 0; count < awayYellowCards + awayRedCards; count++){
                    ImageView cardView = new ImageView(context);
                    if (count < awayYellowCards){
                        cardView.setImageDrawable(context.getResources().getDrawable(R.drawable.yellowcard));
                    }
                    else {
                        cardView.setImageDrawable(context.getResources().getDrawable(R.drawable.redcard));
                    }

                    LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
                    cardViewParams.setMargins(cardMarginBeetwenCards, 0, cardMarginBeetwenCards, 0);
                    cardView.setLayoutParams(cardViewParams);
                    awayCardsView.addView(cardView);
                }
                break;
        }
        return v;
    }

}
