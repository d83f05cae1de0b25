/*
 * Shows a list of countries and their league competitions and records the user's chosen league in
 * the shared model. onActivityCreated sets the header and fetches the list from the web service in
 * the device's language, but only when nothing is cached yet. It caches the result in this
 * fragment and then wires row clicks. A click stores the league and the matching country's code in
 * the model and advances with next(this). Timed analytics open in onResume and close in onPause.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.CountryAndLeague;
import net.peldanix.model.LeagueCompetition;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.views.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectInternationalTeamFragment extends StickerFragment {

    /**
     * Set by the generated inject adapter before use; it has package access so that adapter can
     * assign it.
     */
    @Inject WebServiceClient client;
    /**
     * Kept from onAttach and never cleared, so the error callback can still show a toast.
     */
    private Context context;
    /**
     * Cached copy of the web response; once set, later calls to onActivityCreated build the
     * adapter from it without a new request.
     */
    private List<CountryAndLeague> countryAndLeagues;
    private LeagueCompetition leagueCompetition;
    protected final int INVALID_INDEX = -1;

    public LeagueCompetition getLeagueCompetition() {
        return leagueCompetition;
    }

    public void setLeagueCompetition(LeagueCompetition leagueCompetition) {
        this.leagueCompetition = leagueCompetition;
    }

    public List<CountryAndLeague> getCountryAndLeagues() {
        return countryAndLeagues;
    }

    public void setCountryAndLeagues(List<CountryAndLeague> countryAndLeagues) {
        this.countryAndLeagues = countryAndLeagues;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;

    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_team_select, container, false);
    }



    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> flurryParams = new HashMap<String, String>();
        // The cast assumes the host is a CreateStickerActivityDagger.
        flurryParams.put("NewUser", ((CreateStickerActivityDagger) context).isNewUser()?"true":"false");
        FlurryAgent.logEvent("Select League Appeared", flurryParams, true);

    }

    @Override
    public void onPause(){
        super.onPause();
        FlurryAgent.endTimedEvent("Select League Appeared");

    }

    @Override
    public void onDestroyView()
    {
        // Looks the list up through the container view so the listeners set in onActivityCreated
        // are dropped before the view is destroyed.
        ListView listView = (ListView) getContainerView().findViewById(R.id.teams_list);
        listView.setOnItemSelectedListener(null);
        listView.setOnItemClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Next stays disabled until the model already holds a team.
        setNextButtonEnabled(getModel().getUserTeam() != null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity window, not through the view passed to onViewCreated.
        final ListView listView = (ListView) getActivity().findViewById(R.id.teams_list);

        final TextView headerTextView = (TextView) getActivity().findViewById(R.id.select_team_header);
        if(getModel().isFriendsSticker()) {
            headerTextView.setText(getString(R.string.createsticker_who_do_they_support));
        } else {
            headerTextView.setText(getString(R.string.createsticker_select_your_league));
        }

        // A request is made only when the list has no adapter and nothing is cached; otherwise the
        // cached list is reused.
        if(listView.getAdapter() == null && getCountryAndLeagues()==null) {
            // Get a list of country and leagues
            client.getCountriesAndLeagues(context.getResources().getConfiguration().locale.getLanguage(), new WebServiceListener<List<CountryAndLeague>>() {
                @Override
                public void onCompleted(List<CountryAndLeague> countryAndLeagues, boolean forLoggedInUser) {

                    // The response can arrive after the fragment has detached; getActivity() is
                    // then null and the result is dropped without being cached.
                    if(getActivity() != null) {
                        setCountryAndLeagues(countryAndLeagues);

                        listView.setAdapter(new InternationalTeamListAdapter(
                                getActivity().getApplicationContext(),
                                countryAndLeagues,
                                client));
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.net_error_generic), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // A fresh adapter is built here even when the list already has one.
            listView.setAdapter(new InternationalTeamListAdapter(
                    getActivity().getApplicationContext(),
                    getCountryAndLeagues(),
                    client));

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull AdapterView<?> adapterView, View view, int index, long itemId) {
                // Rows are expected to hold LeagueCompetition items; any other item type makes
                // this cast fail.
                leagueSelected((LeagueCompetition)adapterView.getItemAtPosition(index), index);
            }
        });
    }

    private void leagueSelected(LeagueCompetition league, int index)
        {
            setLeagueCompetition(league);
            getModel().setUserLeague(league);
            // The country code comes from the entry that contains the league, found by
            // indexOfCompetition, not from the clicked row position.
            getModel().setUserCountryCode(countryAndLeagues.get(indexOfCompetition(league)).getCountryCode());
            next(this);
        }

    /**
     * Returns the position of the country whose league list holds an equal competition. The break
     * leaves only the inner iterator loop, so the outer loop keeps scanning and a later country
     * with an equal league wins. If nothing matches, the result is 0, the first country. For
     * example, with leagues A and B under country 0 and C under country 1, looking up C gives 1.
     */
    private int indexOfCompetition(LeagueCompetition leagueCompetition)
        {
            int index=0;
            LeagueCompetition comp;

            for(int i=0; i<countryAndLeagues.size(); i++)
                for(Iterator it = countryAndLeagues.get(i).getLeagueCompetitions().iterator(); it.hasNext(); ) {
                    comp = (LeagueCompetition)it.next();
                    if (comp.equals(leagueCompetition)) {
                        index = i;
                        break;
                    }
                }
            return index;
        }
}
