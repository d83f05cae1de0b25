package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.model.Fixture;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paged list of the coming fixtures of one competition, ten per page; a click opens the match's
 * facts.
 */
public class FixturesAdapter extends AbstractAdapter<Fixture> implements AdapterView.OnItemClickListener {

    private final String competitionId;
    private final SimpleDateFormat fixtureDateFormat;

    public FixturesAdapter(WebServiceClient client, @NotNull FragmentActivity context, String competitionId, @Nullable LoadListener listener) {
        super(10, client, context, listener);
        this.competitionId = competitionId;
        this.fixtureDateFormat = new SimpleDateFormat("EEE dd MMM, HH:mm", context.getResources().getConfiguration().locale);
    }

    @Override
    protected void loadItems(int page, int pageSize, @Nullable Fixture lastItemOnPage, Object tag,
                             WebServiceListener<List<Fixture>> listener) {
        getClient().getFixtures(competitionId, pageSize, lastItemOnPage, this, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, Fixture item) {
        Intent intent = new Intent(getContext(), MatchStatsActivity.class);
        intent.putExtra(getContext().getString(R.string.match_id), item.getMatchId());
        intent.putExtra(getContext().getString(R.string.is_goal), false);
        // A match not yet played opens on its facts tab.
        intent.putExtra(getContext().getString(R.string.tab_number), 1);
        intent.putExtra(getContext().getString(R.string.home_team_sticker), getTeamTshirtForResource(item.getHomeTeamID()));
        intent.putExtra(getContext().getString(R.string.away_team_sticker), getTeamTshirtForResource(item.getAwayTeamID()));
        intent.putExtra(getContext().getString(R.string.fixture), new Gson().toJson(item));
        getContext().startActivity(intent);
    }

    @Nullable
    @Override
    public View getView(@NotNull Fixture fixture, @Nullable View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The results row of LatestAdapter; its score and period views stay empty here.
            convertView = inflater.inflate(R.layout.stats_latest_list_item, parent, false);
            holder = new ViewHolder();
            holder.matchDate = (TextView) convertView.findViewById(R.id.matchDate);
            holder.homeTeamName = (TextView) convertView.findViewById(R.id.homeTeamName);
            holder.awayTeamName = (TextView) convertView.findViewById(R.id.awayTeamName);
            holder.homeTeamShirt = (ImageView) convertView.findViewById(R.id.homeTeamShirt);
            holder.awayTeamShirt = (ImageView) convertView.findViewById(R.id.awayTeamShirt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.matchDate.setText(fixtureDateFormat.format(fixture.getMatchDate()));
        holder.homeTeamName.setText(fixture.getHomeTeamInfo().getShortTeamName());
        holder.awayTeamName.setText(fixture.getAwayTeamInfo().getShortTeamName());
        loadShirt(fixture.getHomeTeamID(), holder.homeTeamShirt);
        loadShirt(fixture.getAwayTeamID(), holder.awayTeamShirt);
        return convertView;
    }

    /**
     * Shows the team's shirt from the activity's cache, or masks it in the background and caches
     * it under its resource id. The view's tag tells a recycled row not to take a late result.
     */
    private void loadShirt(final int teamId, @NotNull final ImageView imageView) {
        imageView.setTag(teamId);
        final int tshirt = tshirtOrPlaceholder(teamId);
        Bitmap cached = ((MainActivityDagger) getContext()).getBitmapFromMemCache(String.valueOf(tshirt));
        imageView.setImageBitmap(cached);
        if (cached != null)
            return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = maskTeamImage(tshirt, R.drawable.team_tshirt_mask);
                ((MainActivityDagger) getContext()).addBitmapToMemoryCache(String.valueOf(tshirt), bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (Integer.valueOf(teamId).equals(imageView.getTag()))
                    imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    static class ViewHolder {
        TextView matchDate;
        TextView homeTeamName;
        TextView awayTeamName;
        ImageView homeTeamShirt;
        ImageView awayTeamShirt;
    }
}
