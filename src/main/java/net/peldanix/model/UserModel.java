/*
 * Observable holder for the signed-in user, the national and international team lists and the
 * friend list. Each setter for these stores the value and then notifies listeners through the
 * inherited dispatcher, passing a PROP_ code that names what changed. The two competition-id
 * setters store their value without notifying. setMe accepts only a refreshed copy of the same
 * user.
 */
package net.peldanix.model;

import java.security.InvalidParameterException;
import java.util.List;

import net.peldanix.support.dispatcher.ModelDispatcher;

import org.jetbrains.annotations.NotNull;

public class UserModel extends ModelDispatcher<UserModel> {
    /**
     * Both team setters send PROP_TEAMS, so a listener cannot tell from the code alone which list
     * changed.
     */
    public static final int PROP_TEAMS = 1;
    public static final int PROP_FRIENDS = 2;
    public static final int PROP_USER = 3;
    @NotNull
    private User me;
    private List<Team> nationalTeams;
    private List<Team> internationalTeams;
    private List<Friend> friends;
    private int nationalCompetitionId = 8;
    private int internationalCompetitionId = 4;

    public UserModel(@NotNull User me) {
        this.me = me;
    }

    public List<Team> getNationalTeams() {
        return nationalTeams;
    }

    public void setNationalTeams(List<Team> nationalTeams) {
        this.nationalTeams = nationalTeams;
        dispatchChange(PROP_TEAMS);
    }

    public List<Team> getInternationalTeams() {
        return internationalTeams;
    }

    public void setInternationalTeams(List<Team> internationalTeams) {
        this.internationalTeams = internationalTeams;
        dispatchChange(PROP_TEAMS);
    }

    public List<Friend> getFriends() {
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        dispatchChange(PROP_FRIENDS);
    }

    public int getNationalCompetitionId() {
        return nationalCompetitionId;
    }

    public void setNationalCompetitionId(int nationalCompetitionId) {
        this.nationalCompetitionId = nationalCompetitionId;
    }

    public int getInternationalCompetitionId() {
        return internationalCompetitionId;
    }

    public void setInternationalCompetitionId(int internationalCompetitionId) {
        this.internationalCompetitionId = internationalCompetitionId;
    }

    public @NotNull User getMe() {
        return me;
    }

    private void dispatchChange(int prop) {
        dispatchChange(this, prop);
    }

    public void setMe(@NotNull User me) {
        // A user with the same id replaces the current one and dispatches PROP_USER; null or a
        // different id throws before anything changes, e.g. current id 42 and new id 7.
        if (this.me != null && (me == null || me.getUserId() != this.me.getUserId())) {
            throw new InvalidParameterException("Can't just set another user");
        }
        this.me = me;
        dispatchChange(PROP_USER);
    }
}
