/*
 * Models one scoring event in a match as Gson reads it from JSON. It holds scorer details, both
 * teams' names, short names, ids and scores, optional penalty lists and a TeamInfo object for each
 * side. As a LiveItem it can be ordered by date among other live entries, supplying goalId from
 * FG_ID as its id and timeStamp from TimeStamp as that date. Fields are private with no setters,
 * so only deserialization sets them, and every getter hands back the stored value or reference as
 * is.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import net.peldanix.support.GenericAdapter;

/**
 * Sorting Goals together with other LiveItem subclasses compares their getDate results. A Goal
 * whose TimeStamp key was missing has a null date, and comparing it throws a NullPointerException.
 */
public class Goal extends LiveItem implements GenericAdapter.Identifiable {

    @SerializedName("EventID")
    private long eventId;
    @SerializedName("Period")
    private String period;
    @SerializedName("Type")
    private String type;
    @SerializedName("Time")
    private int time;
    @SerializedName("Team_Id")
    private int teamId;
    @SerializedName("homeTeamName")
    private String homeTeamName;
    @SerializedName("awayTeamName")
    private String awayTeamName;
    @SerializedName("homeShortTeamName")
    private String homeShortTeamName;
    @SerializedName("awayShortTeamName")
    private String awayShortTeamName;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("roundName")
    private String roundName;
    @SerializedName("knownName")
    private String knownName;
    /**
     * Assist1 and Assist2 are read as int here, while MatchGoal reads the same keys as long. A
     * number outside the int range therefore fails to parse into this class.
     */
    @SerializedName("Assist1")
    private int assist1;
    @SerializedName("Assist2")
    private int assist2;
    @SerializedName("Player_Id")
    private long playerId;
    @SerializedName("FG_ID")
    private long goalId;
    @SerializedName("EventNumber")
    private long eventNumber;
    @SerializedName("Match_Id")
    private long matchId;
    @SerializedName("TimeStamp")
    private Date timeStamp;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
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
    private int homeTeamID;
    @SerializedName("AwayTeam")
    private int awayTeamID;
    @SerializedName("CurrentHomeScore")
    private int currentHomeScore;
    @SerializedName("CurrentAwayScore")
    private int currentAwayScore;
    /**
     * These keys become TeamInfo objects here, whereas MatchGoal reads the same keys as strings. A
     * JSON object under them parses into Goal but makes Gson fail for MatchGoal, and a string does
     * the reverse.
     */
    @SerializedName("HomeTeamInfo")
    private TeamInfo homeTeamInfo;
    @SerializedName("AwayTeamInfo")
    private TeamInfo awayTeamInfo;
    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    @SerializedName("matchDuration")
    private String matchDuration;
    /**
     * The penalty lists stay null when their keys are absent. The getters return the list itself,
     * so any change a caller makes shows up in this Goal.
     */
    @SerializedName("homePenalties")
    private List<Penalty> homePenalties;

    @SerializedName("awayPenalties")
    private List<Penalty> awayPenalties;

    public String getMatchDuration() {
        return matchDuration;
    }

    public String getHomeShortTeamName() {
        return homeShortTeamName;
    }

    public String getAwayShortTeamName() {
        return awayShortTeamName;
    }

    public String getRoundName() {
        return roundName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getKnownName() {
        return knownName;
    }

    public List<Penalty> getHomePenalties() {
        return homePenalties;
    }

    public List<Penalty> getAwayPenalties() {
        return awayPenalties;
    }

    public long getGoalId() {
        return goalId;
    }

    public long getMatchId() {
        return matchId;
    }

    public int getTeamId() {
        return teamId;
    }

    public long getEventId() {
        return eventId;
    }

    public long getEventNumber() {
        return eventNumber;
    }

    public long getPlayerId() {
        return playerId;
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

    public Date getTimeStamp() {
        return timeStamp;
    }

    public int getAssist1() {
        return assist1;
    }

    public int getAssist2() {
        return assist2;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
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

    public int getHomeTeamID() {
        return homeTeamID;
    }

    public int getAwayTeamID() {
        return awayTeamID;
    }

    public int getCurrentHomeScore() {
        return currentHomeScore;
    }

    public int getCurrentAwayScore() {
        return currentAwayScore;
    }

    public TeamInfo getHomeTeamInfo() {
        return homeTeamInfo;
    }

    public TeamInfo getAwayTeamInfo() {
        return awayTeamInfo;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    /**
     * Returns goalId rather than eventId or eventNumber, so two goals with the same FG_ID report
     * the same id.
     */
    @Override
    public long getId() {
        return goalId;
    }

    /**
     * Returns the same mutable Date that LiveItem.compareTo orders by, so changing it in place
     * changes where this goal sorts.
     */
    @Override
    public Date getDate() {
        return timeStamp;
    }
}
