package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Encounter;

/**
 * Previous encounters of the two teams of a match, one row each in the layout given at
 * construction.
 */
public class EncountersAdapter extends ArrayAdapter<Encounter> {
    private final int resource;

    public EncountersAdapter(Context context, int resource, List<Encounter> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(resource, parent, false);
        }
        Encounter encounter = getItem(position);
        ((TextView) v.findViewById(R.id.encounter_date)).setText(encounter.getEncounterDate());
        ((TextView) v.findViewById(R.id.encounter_competition)).setText(encounter.getCompetitionName());
        ((TextView) v.findViewById(R.id.encounter_home_team)).setText(encounter.getHomeShortTeamName());
        ((TextView) v.findViewById(R.id.encounter_score)).setText(encounter.getHomeScore() + " - " + encounter.getAwayScore());
        ((TextView) v.findViewById(R.id.encounter_away_team)).setText(encounter.getAwayShortTeamName());
        return v;
    }
}
