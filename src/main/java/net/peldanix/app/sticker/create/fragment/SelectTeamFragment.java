/*
 * Lists the teams of the league chosen earlier and records the user's pick. onActivityCreated sets
 * the header, builds the adapter from the model's league the first time, highlights any team
 * already in the model, and wires row clicks to teamSelected. teamSelected updates the host
 * activity's team-change flag, the T-shirt resource and the model's team and competition. It then
 * either sends new users to a first-login step with the selection or advances with next(this).
 * Analytics timing spans onResume to onPause.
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

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.exceptions.ResourceNotFoundException;
import net.peldanix.model.Team;
import net.peldanix.net.WebServiceClient;
import net.peldanix.views.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectTeamFragment extends StickerFragment {

    /**
     * Set by the generated inject adapter, which has access because both classes share a package.
     */
    @Inject WebServiceClient client;
    private Context context;
    /**
     * Team list behind the adapter, taken from the model's league; handleSelectedTeam and
     * indexOfTeam read it.
     */
    private List<Team> teams;
    /**
     * Returned by indexOfTeam when no team matches.
     */
    protected final int INVALID_INDEX = -1;

    public List<Team> getTeams() {
        return teams;
    }

    public void setTeams(List<Team> teams) {
        this.teams = teams;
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ListView listView = (ListView) getActivity().findViewById(R.id.teams_list);

        final TextView headerTextView = (TextView) getActivity().findViewById(R.id.select_team_header);
        if(getModel().isFriendsSticker()) {
            headerTextView.setText(getString(R.string.createsticker_which_club_team));
        } else {
            headerTextView.setText(getString(R.string.createsticker_pick_international_team));
        }

        // The team list and adapter are set up only while the list has no adapter.
        if(listView.getAdapter() == null) {
            setTeams(getModel().getUserLeague().getTeams());
            listView.setAdapter(new TeamsListAdapter(context, getModel().getUserLeague(),
            client));
        }

        // Runs after the adapter exists so the previously chosen row can be selected and checked.
        handleSelectedTeam();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull AdapterView<?> adapterView, View view, int index, long itemId) {
                teamSelected((Team) adapterView.getItemAtPosition(index));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("NewUser", ((CreateStickerActivityDagger) context).isNewUser()?"true":"false");
        FlurryAgent.logEvent("Team Selection Appeared", flurryParams, true);

    }

    @Override
    public void onPause(){
        super.onPause();
        FlurryAgent.endTimedEvent("Team Selection Appeared");

    }

    private void teamSelected(@NotNull Team team)
    {
        // A stored id of 0 means there was no earlier pick, so the change flag is false. Otherwise
        // the flag is true only when the new id differs: stored 12 and chosen 40 gives true, while
        // choosing 12 again gives false.
        if (((CreateStickerActivityDagger) context).getSelectedTeamId() != 0) {
            if (((CreateStickerActivityDagger) context).getSelectedTeamId() != team.getTeamID()) {
                ((CreateStickerActivityDagger) context).setifTeamHasChanged(true);
            } else {
                ((CreateStickerActivityDagger) context).setifTeamHasChanged(false);
            }
        } else {
            ((CreateStickerActivityDagger) context).setifTeamHasChanged(false);
        }

        ((CreateStickerActivityDagger) context).setSelectedTeamId(team.getTeamID());

        try {
            // Any exception while mapping the team to a T-shirt resource stores -1 instead.
            int tshirtResId = Team.tshirtResourceId(team.getTeamID());
            getModel().getStickerCreationModel().setTshirtResourceId(tshirtResId);
        } catch (Exception e) {
            getModel().getStickerCreationModel().setTshirtResourceId(-1);
        }

        getModel().setClubTeam(team);
        getModel().setCompetitionId(team.getCompetitionID());

        // New users go to the first-time login step with the team, competition and country code as
        // strings; everyone else moves straight to the next step.
        if(((CreateStickerActivityDagger) context).isNewUser()) {
            HashMap<String, String> selectionData = new HashMap<String, String>();
            selectionData.put("TeamId", String.valueOf(team.getTeamID()));
            selectionData.put("CompetitionId", String.valueOf(team.getCompetitionID()));
            selectionData.put("CountryCode", String.valueOf(getModel().getUserCountryCode()));
            dispatchActivityMessage(R.id.login_user_first_time_after_country_selection, selectionData);
        } else {
            next(this);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Clears the list listeners through the container view before the view is destroyed.
        ListView listView = (ListView) getContainerView().findViewById(R.id.teams_list);
        listView.setOnItemSelectedListener(null);
        listView.setOnItemClickListener(null);
        super.onDestroyView();
    }

    private void handleSelectedTeam()
    {
        // Looks up the model's stored team id in the current list; nothing happens when it is
        // absent.
        int index = indexOfTeam(getModel().getTeamId());
        if(index != INVALID_INDEX) {
            try {
                // Only ResourceNotFoundException is caught here, unlike the broader catch in
                // teamSelected.
                int tshirtResId = Team.tshirtResourceId(getTeams().get(index).getTeamID());
                getModel().getStickerCreationModel().setTshirtResourceId(tshirtResId);
            } catch (ResourceNotFoundException e) {
                getModel().getStickerCreationModel().setTshirtResourceId(-1);
            }

            ListView listView = (ListView)getContainerView().findViewById(R.id.teams_list);
            listView.setSelection(index);
            // Single choice mode lets setItemChecked show the restored team as checked.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(index, true);
            setNextButtonEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables Next unconditionally; this runs before onActivityCreated.
        setNextButtonEnabled(true);
    }

    /**
     * Linear scan that returns the first position with a matching id: for ids 12, 40 and 7, teamId
     * 40 gives 1, and teamId 99 gives INVALID_INDEX.
     */
    protected int indexOfTeam(int teamId)
    {
        int count = getTeams().size();
        for (int i=0; i<count; i++) {
            if (getTeams().get(i).getTeamID() == teamId) {
                return i;
            }
        }

        return INVALID_INDEX;
    }
}
