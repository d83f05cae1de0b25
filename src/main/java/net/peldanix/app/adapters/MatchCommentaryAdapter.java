/*
 * Shows a match's commentary entries as rows with an event icon, the minute and the text. The list
 * given to the constructor is read directly by getCount, getItem and getView. The icon is chosen
 * by comparing each entry's type with string resources.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Commentary;

public class MatchCommentaryAdapter extends ArrayAdapter<Commentary> {
    private final List<Commentary> commentaries;
    private final Context context;

    /**
     * The list is not given to super, so ArrayAdapter's own storage stays empty and the overridden
     * getCount and getItem serve the rows; resource is not used by getView.
     */
    public MatchCommentaryAdapter(Context context, int resource, List<Commentary> objects) {
        super(context, resource);
        commentaries = objects;
        this.context = context;
    }

    /**
     * A null list counts as empty, so getItem and getView are then never called.
     */
    public int getCount() {
        return commentaries != null ? commentaries.size() : 0;
    }

    @Override
    public Commentary getItem(int position) {
        return commentaries.get(position);
    }

    /**
     * Inflates the commentary layout only when no recycled view is given. The minute is shown with
     * an apostrophe, for example 45 becoming "45'".
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.stats_timeline_commentary_item, null);
        }

        // Goal and own goal share the goal icon, and red and second yellow share the red card. Any
        // unmatched type clears the icon so a recycled row does not keep the previous one. getType
        // must be non-null.
        if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_goal)) ||
                commentaries.get(position).getType().equals(context.getString(R.string.commentary_own_goal))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.goal));
        }else if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_red_card)) ||
                commentaries.get(position).getType().equals(context.getString(R.string.commentary_second_yellow_card))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.redcard));
        }else if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_yellow_card))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.yellowcard));
        }else if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_end_1))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.halftime));
        }else if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_substitution))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.substitution));
        }else if(commentaries.get(position).getType().equals(context.getString(R.string.commentary_end_2))){
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.fulltime));
        }else{
            ((ImageView)v.findViewById(R.id.commentaryIcon)).setImageDrawable(null);
        }

        ((TextView)v.findViewById(R.id.commentaryTimeView)).setText(commentaries.get(position).getMinute()+"'");
        ((TextView)v.findViewById(R.id.commentaryCommentView)).setText(commentaries.get(position).getComment());

        return v;
    }
}
