/*
 * Keeps a UserModel's team lists in sync with the web service and handles dispatcher messages
 * addressed to it. loadTeams sends two independent paged requests, one for the national
 * competition id and one for the international one. Each success replaces the matching team list
 * on the model. handleMessage reports a message as processed only for
 * user_message_refresh_friends, which it routes to refreshFriends.
 */
package net.peldanix.app.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Team;
import net.peldanix.model.UserModel;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;

public class UserModelController implements Handler.Callback, Disposable {
    @NotNull
    private UserModel getUserModel() {
        return userModel;
    }
    /**
     * Both requests start at once and may finish in either order. A failure shows a short toast
     * and leaves that list on the model unchanged. Each request sends the locale's language code,
     * such as "en", and Integer.MAX_VALUE as the string "2147483647".
     */
    public void loadTeams() {
        getWebServiceClient().getCompetitionTeamsPaged(String.valueOf(getUserModel().getNationalCompetitionId()),
                context.getResources().getConfiguration().locale.getLanguage(), "",
                String.valueOf(Integer.MAX_VALUE), "0", "", "", new WebServiceListener<List<Team>>() {
                    @Override
                    public void onCompleted(List<Team> teams, boolean intermediate) {
                        getUserModel().setNationalTeams(teams);
                    }

                    @Override
                    public void onError(@NotNull Exception e) {
                        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
        getWebServiceClient().getCompetitionTeamsPaged(String.valueOf(getUserModel().getInternationalCompetitionId()),
                context.getResources().getConfiguration().locale.getLanguage(), "",
                String.valueOf(Integer.MAX_VALUE), "0", "", "", new WebServiceListener<List<Team>>() {
                    @Override
                    public void onCompleted(List<Team> teams, boolean intermediate) {
                        getUserModel().setInternationalTeams(teams);
                    }

                    @Override
                    public void onError(@NotNull Exception e) {
                        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
    }

    public UserModelController(@NotNull Context context, @NotNull WebServiceClient webServiceClient, @NotNull UserModel userModel) {
        this.context = context;
        this.webServiceClient = webServiceClient;
        this.userModel = userModel;
    }

    public void refreshFriends() {

    }

    @Override
    public void dispose() {

    }

    @NotNull
    private WebServiceClient getWebServiceClient() {
        return webServiceClient;
    }

    @Override
    public boolean handleMessage(@NotNull Message message) {
        boolean processed = false;
        switch (message.what) {
            case R.id.user_message_refresh_friends:
                refreshFriends();
                processed = true;
                break;
        }
        return processed;
    }

    @NotNull
    private final Context context;
    @NotNull
    private final WebServiceClient webServiceClient;
    @NotNull private final UserModel userModel;
}
