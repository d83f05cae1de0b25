/*
 * Holds the choices for one sticker being created: user details, league, team and club team, and
 * whether the sticker is the user's own or a friend's. A StickerCreationModel is created once in
 * the constructor, and the same instance is returned for the model's lifetime. The team setters
 * keep the matching id fields in step. The current user may be filled in later but cannot be
 * swapped for a different user.
 */
package net.peldanix.app.sticker.create;

import java.security.InvalidParameterException;

import net.peldanix.model.LeagueCompetition;
import net.peldanix.model.StickerCreationModel;
import net.peldanix.model.Team;
import net.peldanix.model.User;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StickerModel implements Disposable {

    @NotNull
    private final StickerCreationModel stickerCreationModel;

    private String userName;
    private String userEmail;
    private boolean shareOnFB;
    private String userCountryCode;

    @Nullable
    private User me;

    private boolean ownSticker = true;
    private LeagueCompetition userLeague;
    /**
     * Stays 8 unless setCompetitionId is called.
     */
    private int competitionId = 8;
    @Nullable
    private Team userTeam;
    private Team userClubTeam;
    private int clubTeamId;
    private int teamId;
    private String clubTeamName;
    private String remoteStickerName;

    public StickerModel(@Nullable User me) {
        this.me = me;
        stickerCreationModel = new StickerCreationModel();
    }

    public String getRemoteStickerName() {
        return remoteStickerName;
    }

    public void setRemoteStickerName(String remoteStickerName) {
        this.remoteStickerName = remoteStickerName;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public Team getClubTeam() {
        return userClubTeam;
    }

    /**
     * Also copies the team's id into clubTeamId, so the argument must be non-null.
     */
    public void setClubTeam(Team userClubTeam) {
        this.userClubTeam = userClubTeam;
        clubTeamId = userClubTeam.getTeamID();
    }

    public int getClubTeamId() {
        return clubTeamId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isShareOnFB() {
        return shareOnFB;
    }

    public void setShareOnFB(boolean shareOnFB) {
        this.shareOnFB = shareOnFB;
    }

    @Nullable
    public User getMe() {
        return me;
    }

    /**
     * Once a user is held, only a user with the same id may replace it. For example, a held id 5
     * accepts another id-5 object but throws for id 7 or for null. With no user held, any value is
     * accepted, including null.
     */
    public void setMe(@Nullable User me) {
        if(this.me != null && (me == null || me.getUserId() != this.me.getUserId())) {
            throw new InvalidParameterException("Can't just set another user");
        }
        this.me = me;
    }

    public int getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    /**
     * Calls the one-argument constructor first; passing true stores ownSticker as false.
     */
    public StickerModel(@NotNull final User me, final boolean friendsSticker) {
        this(me);
        setFriendsSticker(friendsSticker);
    }

    public LeagueCompetition getUserLeague() {
        return userLeague;
    }

    public void setUserLeague(final LeagueCompetition userLeague) {
        this.userLeague = userLeague;
    }

    public String getUserCountryCode() {
        return userCountryCode;
    }

    public void setUserCountryCode(final String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    @Nullable
    public Team getUserTeam() {
        return userTeam;
    }

    public void setUserTeam(@Nullable final Team userTeam) {
        this.userTeam = userTeam;
        // teamId follows the team and becomes -1 when the team is cleared to null.
        setTeamId(userTeam == null ? -1 : userTeam.getTeamID());
    }

    @Nullable
    public StickerCreationModel getStickerCreationModel() {
        return stickerCreationModel;
    }

    public boolean isRegisteredUser() {
        // A user with id 0 or a null guid counts as unregistered, as does having no user at all.
        return me != null && me.getUserId() > 0 && me.getUserGuid() != null;
    }

    @Override
    public void dispose() {

    }

    public boolean isOwnSticker() {
        return ownSticker;
    }

    public void setOwnSticker(final boolean ownSticker) {
        this.ownSticker = ownSticker;
    }

    /**
     * Own and friends sticker share the single ownSticker flag, so setting one always flips the
     * other.
     */
    public boolean isFriendsSticker() {
        return !isOwnSticker();
    }

    public void setFriendsSticker(final boolean friendsSticker) {
        setOwnSticker(!friendsSticker);
    }
}
