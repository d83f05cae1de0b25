/*
 * Shows countries and their leagues as one flat list, with each country header followed by its
 * league rows; only league rows can be selected. Positions are turned into items by walking the
 * country list. Views are built by double dispatch: getView asks the item to visit this adapter,
 * which lands in the overload for that item's type and reuses the convert view through a holder
 * for that type.
 */
package net.peldanix.app.sticker.create.fragment;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.peldanix.R;
import net.peldanix.model.CountryAndLeague;
import net.peldanix.model.LeagueCompetition;
import net.peldanix.model.Visitor;
import net.peldanix.net.WebServiceClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InternationalTeamListAdapter extends BaseAdapter implements Visitor<Pair<View,ViewGroup>,View> {

    @NotNull
    private final Context context;

    private final List<CountryAndLeague> countryAndLeagues;

    private WebServiceClient client;

    public InternationalTeamListAdapter(@NotNull Context context, List<CountryAndLeague> countryAndLeagues, WebServiceClient client) {
        this.context = context;
        this.client = client;
        this.countryAndLeagues = countryAndLeagues;
    }

    @Override
    public int getCount() {
        // Each country counts once for its header plus once per league: countries with 2 and 3
        // leagues give 3 + 4 = 7 rows.
        int count=0;
        for(CountryAndLeague countryAndLeague:countryAndLeagues) {
            count+=countryAndLeague.getLeagueCompetitions().size()+1;
        }
        return count;
    }

    @Override
    public Visitor.Visitable getItem(int i) {
        // Walks the countries, keeping current at the header position of the country being
        // checked. For countries A (2 leagues) and B (3): i = 0 is A; i = 2 gives league index
        // 2-0-1 = 1 of A; i = 3 fails both tests for A, moves current to 3 and matches B. A
        // position past the end leaves visitable null, which the assertion reports only when
        // assertions are enabled.
        int current=0;
        Visitor.Visitable visitable=null;
        for(CountryAndLeague countryAndLeague:countryAndLeagues) {
            if(i==current) {
                visitable=countryAndLeague;
                break;
            } else if((i-current-1)<countryAndLeague.getLeagueCompetitions().size()) {
                visitable=countryAndLeague.getLeagueCompetitions().get(i-current-1);
                break;
            } else {
                current+=countryAndLeague.getLeagueCompetitions().size()+1;
            }
        }
        assert visitable!=null:"i is "+i;
        return visitable;
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so an id follows the row's place rather than its item.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Object item=getItem(position);
        // Headers are type 0 and leagues type 1, matching getViewTypeCount; the list recycles
        // views per type, which keeps the holder casts in the visit methods valid.
        return item instanceof CountryAndLeague ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        Visitor.Visitable item=getItem(position);
        // country headers are disabled
        // league rows are enabled
        return item instanceof LeagueCompetition;
    }

    static class LeaguesViewHolder {
        TextView leagueName;
    }

    static class CountriesViewHolder {
        ImageView countryFlag;
        TextView countryName;
    }

    @Nullable
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The pair carries the recycled view and the parent into the visit overload picked by the
        // item's type.
        return getItem(position).visit(this,new Pair<View, ViewGroup>(view,viewGroup),position);
    }

    @Override
    public View visit(LeagueCompetition league, Pair<View, ViewGroup> viewViewGroupPair, int position) {
        View convertView=viewViewGroupPair.first;
        LeaguesViewHolder holder;
        if(convertView==null) {
            LayoutInflater
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent for its layout params but not attached; the list
            // attaches it.
            convertView = inflater.inflate(R.layout.country_league_item, viewViewGroupPair.second, false);
            holder=new LeaguesViewHolder();
            holder.leagueName= (TextView) convertView.findViewById(R.id.league_item_label);
            convertView.setTag(holder);
        } else {
            holder= (LeaguesViewHolder) convertView.getTag();
        }
        holder.leagueName.setText(league.getCompetition().getCompetitionShortName());
        return convertView;
    }

    @Override
    public View visit(CountryAndLeague countryAndLeague, Pair<View, ViewGroup> viewViewGroupPair, int position) {
        View convertView=viewViewGroupPair.first;
        CountriesViewHolder holder;
        if(convertView==null) {
            LayoutInflater
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sticker_team_competition_item, viewViewGroupPair.second, false);
            holder=new CountriesViewHolder();
            holder.countryFlag= (ImageView) convertView.findViewById(R.id.competition_country_icon);
            holder.countryName= (TextView) convertView.findViewById(R.id.country_name);
            convertView.setTag(holder);
        } else {
            holder= (CountriesViewHolder) convertView.getTag();
        }
        // Known country codes pick a bundled flag; any other code clears the image so a recycled
        // header doesn't keep a previous flag.
        if(countryAndLeague.getCountryCode().equals("EN")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.en_icon));
        } else if(countryAndLeague.getCountryCode().equals("ES")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.es_icon));
        } else if(countryAndLeague.getCountryCode().equals("MX")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_icon));
        } else if(countryAndLeague.getCountryCode().equals("AR")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.ar_icon));
        } else if(countryAndLeague.getCountryCode().equals("US")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.us_icon));
        } else if(countryAndLeague.getCountryCode().equals("BR")) {
            holder.countryFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.br_icon));
        } else {
            holder.countryFlag.setImageDrawable(null);
        }
        holder.countryName.setText(countryAndLeague.getCountryName());
        return convertView;
    }
}
