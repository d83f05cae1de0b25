package net.peldanix.app.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.adapters.PlayBTBFriendsAdapter;
import net.peldanix.model.FAPredict;
import net.peldanix.net.WebServiceClient;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All the friends' predictions for one match of the week; the match comes as FAPredict JSON under
 * play_see_more, with the two team shirts as bitmaps.
 */
public class BTBPredFriendListAct extends Activity {
    @Inject WebServiceClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_btb_friend_list);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.play_friends_predictions));

        // The extras are keyed by string resources, so the starting screen must put the JSON and
        // both bitmaps under these same strings.
        FAPredict faPredict = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.play_see_more)), FAPredict.class);
        Bitmap homeShirt = getIntent().getParcelableExtra(getString(R.string.home_team_sticker));
        Bitmap awayShirt = getIntent().getParcelableExtra(getString(R.string.away_team_sticker));

        ((ImageView) findViewById(R.id.play_friends_home_team_shirt)).setImageBitmap(homeShirt);
        ((ImageView) findViewById(R.id.play_friends_away_team_shirt)).setImageBitmap(awayShirt);
        ((TextView) findViewById(R.id.play_friends_home_team_name)).setText(faPredict.getHomeTeam());
        ((TextView) findViewById(R.id.play_friends_away_team_name)).setText(faPredict.getAwayTeam());
        // Weekday and month names follow the device locale. "kk" counts hours 1 to 24, so midnight
        // shows as 24:00, not 00:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM - kk:mm", getResources().getConfiguration().locale);
        ((TextView) findViewById(R.id.play_friends_match_date)).setText(dateFormat.format(faPredict.getMatchDate()));

        ListView listView = (ListView) findViewById(R.id.play_friends_list_view);
        listView.setAdapter(new PlayBTBFriendsAdapter(this, client, faPredict.getFriendEntries()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates. It must happen here, before setContentView.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, returning to whichever screen started this one rather than to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
