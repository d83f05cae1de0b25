/*
 * Summarises one past match for a team: the team id, a result string, both team ids and scores,
 * the match id and the date. Gson fills the fields, and the getters return them unchanged.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Performance {

    @SerializedName("Team_ID")
    private int teamID;
    @SerializedName("Result")
    private String result;
    @SerializedName("HomeTeam")
    private int homeTeamID;
    @SerializedName("HomeScore")
    private int homeScore;
    /**
     * Gson matches keys case-sensitively, so this field is filled only from lowercase awayTeam,
     * while its sibling reads HomeTeam. A payload that sends AwayTeam leaves it at 0.
     */
    @SerializedName("awayTeam")
    private int awayTeamID;
    @SerializedName("AwayScore")
    private int awayScore;
    @SerializedName("Match_ID")
    private long matchID;
    @SerializedName("Match_Date")
    private Date matchDate;
    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    public long getMatchID() {
        return matchID;
    }

    public int getTeamID() {
        return teamID;
    }

    public String getResult() {
        return result;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public int getHomeTeamID() {
        return homeTeamID;
    }

    public int getAwayTeamID() {
        return awayTeamID;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public String getProcessStatus() {
        return processStatus;
    }
}
