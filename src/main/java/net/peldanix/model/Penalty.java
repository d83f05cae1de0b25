/*
 * Records one penalty event for a match as Gson fills it: player, team, outcome and timestamp.
 * Goal holds a list of these for each side.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Penalty {

    /**
     * UID is read as a String while the other ids are numeric, so any text under that key is kept
     * exactly as sent.
     */
    @SerializedName("UID")
    private String userId;
    @SerializedName("Event_ID")
    private long eventId;
    @SerializedName("Player_ID")
    private long playerId;
    @SerializedName("Match_ID")
    private long matchId;
    /**
     * Event_ID, Player_ID, Match_ID and Team_ID use a capital ID. Goal's Team_Id spelling
     * therefore does not fill them.
     */
    @SerializedName("EventNumber")
    private int eventNumber;
    @SerializedName("Team_ID")
    private int teamId;
    @SerializedName("Timestamp")
    private Date timestamp;
    @SerializedName("Outcome")
    private String outcome;
    @SerializedName("returnJson")
    private int returnsJson;
    @SerializedName("PlayerName")
    private String playerName;

    public long getMatchId() {
        return matchId;
    }

    public int getTeamId() {
        return teamId;
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public String getOutcome() {
        return outcome;
    }

    public long getPlayerId() {
        return playerId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public int getReturnsJson() {
        return returnsJson;
    }

    public String getPlayerName() {
        return playerName;
    }
}
