package net.peldanix.app;

import android.content.Context;
import android.net.Uri;

import dagger.Provides;

import javax.inject.Singleton;

import net.peldanix.R;
import net.peldanix.app.boarding.LoginActivityDagger;
import net.peldanix.app.chat.ChatImagePopUp;
import net.peldanix.app.chat.CommentsActivity;
import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.app.news.NewsDialogActivity;
import net.peldanix.app.news.NewsFragment;
import net.peldanix.app.play.BTBFragment;
import net.peldanix.app.play.BTBPredFriendListAct;
import net.peldanix.app.play.BTBPredictFrag;
import net.peldanix.app.play.BTBPredictTableFrag;
import net.peldanix.app.stats.FixturesStatsFragment;
import net.peldanix.app.stats.LatestStatsFragment;
import net.peldanix.app.stats.MatchFactsFragment;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.app.stats.MatchStatsFragment;
import net.peldanix.app.stats.MatchTimelineFragment;
import net.peldanix.app.stats.StatsFragment;
import net.peldanix.app.stats.TableStatsFragment;
import net.peldanix.app.sticker.ShowStickerActivity;
import net.peldanix.app.sticker.upload.UploadStickerActivity;
import net.peldanix.net.WebServiceClient;
import net.peldanix.notifications.IntentReceiver;
import net.peldanix.support.FontsManager;
import net.peldanix.views.TextView;

import org.jetbrains.annotations.NotNull;

/**
 * Every class listed in injects must be reachable by Dagger's object graph; CommentsActivity
 * appears twice, which Dagger tolerates.
 */
@dagger.Module(
        injects = {
                LaunchActivity.class,
                MainActivityDagger.class,
                LoginActivityDagger.class,
                UploadStickerActivity.class,
                CommentsActivity.class,
                IntentReceiver.class,
                LatestStatsFragment.class,
                NewsFragment.class,
                StatsFragment.class,
                TableStatsFragment.class,
                FixturesStatsFragment.class,
                BTBFragment.class,
                BTBPredictFrag.class,
                BTBPredictTableFrag.class,
                BTBPredFriendListAct.class,
                CommentsActivity.class,
                NewsDialogActivity.class,
                ShowStickerActivity.class,
                ProfileFragment.class,
                MatchStatsActivity.class,
                MatchFactsFragment.class,
                MatchTimelineFragment.class,
                MatchStatsFragment.class,
                AddMoreFriendsActivity.class,
                ChatImagePopUp.class
        },
        staticInjections = {
                TextView.class
        }


)
public class ApplicationModule {

    // Held for the module's lifetime, so an Activity here would be kept alive; the application
    // passes itself.
    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    // Singleton means one client per object graph; the base URL comes from a string resource, so
    // changing it needs no code change.
    @Provides @Singleton @NotNull
    WebServiceClient provideWebServiceClient() {
        return new WebServiceClient(Uri.parse(context.getString(R.string.base_url_https)), context);
    }

    // One shared store, so every screen sees the same read status.
    @Provides @Singleton @NotNull
    MessageReadStatusStore provideMessageReadStatusStore()
    {
        return new MessageReadStatusStore(context);
    }

    @Provides @Singleton @NotNull
    FontsManager provideFontManager()
    {
        return new FontsManager();
    }

}
