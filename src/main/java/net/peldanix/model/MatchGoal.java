/*
 * Holds one goal event read by Gson from the same keys Goal uses, but as a standalone record. It
 * has no id, no date ordering, and no short-name, group, round, duration or penalty fields. There
 * are no setters, so only deserialization sets the values, and each getter returns its field
 * unchanged. Its field types differ from Goal's where the two overlap: the assists are long here
 * and the team info keys are read as strings. So one payload may parse into one class and not the
 * other.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MatchGoal {

    @SerializedName("EventID")
    private long eventID;
    @SerializedName("Period")
    private String period;
    @SerializedName("Type")
    private String type;
    @SerializedName("Time")
    private int time;
    /**
     * Team_Id with a lowercase d matches Goal's key, but Penalty reads Team_ID. Gson matches keys
     * case-sensitively, so the two spellings do not fill each other's fields.
     */
    @SerializedName("Team_Id")
    private int teamID;
    @SerializedName("homeTeamName")
    private String homeTeamName;
    @SerializedName("awayTeamName")
    private String awayTeamName;

    /**
     * The assists are long here, so ids beyond the int range still parse, unlike in Goal.
     */
    @SerializedName("Assist1")
    private long assist1;
    @SerializedName("Assist2")
    private long assist2;
    @SerializedName("Player_Id")
    private long playerID;
    @SerializedName("FG_ID")
    private long fGoalID;
    @SerializedName("EventNumber")
    private long eventNumber;
    @SerializedName("Match_Id")
    private long matchID;
    /**
     * Unlike Goal, this class is not Comparable. Sorting a list of MatchGoal by timestamp needs a
     * separate comparator.
     */
    @SerializedName("TimeStamp")
    private Date timestamp;
    @SerializedName("first_name")
    private String firstname;
    @SerializedName("last_name")
    private String lastname;
    @SerializedName("Position")
    private String position;
    @SerializedName("ShirtNumber")
    private String shirtNumber;
    @SerializedName("TeamName")
    private String teamName;
    @SerializedName("HomeScore")
    private int homeScore;
    @SerializedName("AwayScore")
    private int awayScore;
    @SerializedName("Venue")
    private String venue;
    @SerializedName("HomeTeam")
    private int homeTeam;
    @SerializedName("AwayTeam")
    private int awayTeam;
    @SerializedName("CurrentHomeScore")
    private int currentHomeScore;
    @SerializedName("CurrentAwayScore")
    private int currentAwayScore;
    /**
     * Both team info keys are read as strings. A JSON object under HomeTeamInfo or AwayTeamInfo
     * makes Gson fail here, while Goal would accept it as TeamInfo.
     */
    @SerializedName("HomeTeamInfo")
    private String homeTeamInfo;
    @SerializedName("AwayTeamInfo")
    private String awayTeamInfo;
    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    public long getfGoalID() {
        return fGoalID;
    }

    public long getMatchID() {
        return matchID;
    }

    public int getTeamID() {
        return teamID;
    }

    public long getEventID() {
        return eventID;
    }

    public long getEventNumber() {
        return eventNumber;
    }

    public long getPlayerID() {
        return playerID;
    }

    public String getPeriod() {
        return period;
    }

    public String getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getAssist1() {
        return assist1;
    }

    public long getAssist2() {
        return assist2;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPosition() {
        return position;
    }

    public String getShirtNumber() {
        return shirtNumber;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public String getVenue() {
        return venue;
    }

    public int getHomeTeam() {
        return homeTeam;
    }

    public int getAwayTeam() {
        return awayTeam;
    }

    public int getCurrentHomeScore() {
        return currentHomeScore;
    }

    public int getCurrentAwayScore() {
        return currentAwayScore;
    }

    public String getHomeTeamInfo() {
        return homeTeamInfo;
    }

    public String getAwayTeamInfo() {
        return awayTeamInfo;
    }

    public String getProcessStatus() {
        return processStatus;
    }
}
