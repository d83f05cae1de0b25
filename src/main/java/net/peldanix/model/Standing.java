/*
 * Holds one team's row in a standings table as Gson reads it from JSON. The row has overall, home
 * and away results, positions, round data, team facts and a nested TeamInfo. Values are set only
 * by deserialization and read through getters. getId supplies the TS_ID value to
 * GenericAdapter.Identifiable, and StandingRound groups these rows by round.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import net.peldanix.support.GenericAdapter;

/**
 * Implementing Identifiable makes getId the value GenericAdapter.Identifiable asks for, and for
 * this class that value is tsId rather than teamId.
 */
public class Standing implements GenericAdapter.Identifiable {
	@SerializedName("TeamName")
	private String teamName;
	/**
	 * An integer key missing from the JSON leaves its field at 0, so readers cannot tell it apart
	 * from a real zero.
	 */
	@SerializedName("Played")
	private int played;
	@SerializedName("Won")
	private int won;
	@SerializedName("Drawn")
	private int drawn;
	@SerializedName("Lost")
	private int lost;
	/**
	 * Gson matches the key xFor through this annotation, so the field can be renamed freely, but
	 * the annotation string must match the JSON exactly.
	 */
	@SerializedName("xFor")
	private int xFor;
	@SerializedName("Against")
	private int against;
	@SerializedName("Points")
	private int points;
	/**
	 * Home and away counts are separate fields read straight from the JSON; nothing here checks
	 * that they add up to the played, won, drawn or lost totals.
	 */
	@SerializedName("HomeWon")
	private int homeWon;
	@SerializedName("HomeLost")
	private int homeLost;
	@SerializedName("HomeDrawn")
	private int homeDrawn;
	@SerializedName("HomeFor")
	private int homeFor;
	@SerializedName("HomeAgainst")
	private int homeAgainst;
	@SerializedName("StartDayPosition")
	private int startDayPosition;
	@SerializedName("StandingDay")
	private int standingDay;
	@SerializedName("StandingStatus")
	private String standingStatus;
	@SerializedName("Founded")
	private int founded;
	/**
	 * TS_ID is read as a long, unlike the int team, competition and season ids, and getId returns
	 * it.
	 */
	@SerializedName("TS_ID")
	private long tsId;
	@SerializedName("Competition_ID")
	private int competitionId;
	@SerializedName("Season_ID")
	private int seasonId;
	@SerializedName("RoundName")
	private String roundName;
	@SerializedName("RoundId")
	private String roundId;
	@SerializedName("Team_ID")
	private int teamId;
	@SerializedName("StandingType")
	private String standingType;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;
	@SerializedName("SYMID")
	private String symId;
	@SerializedName("Stadium")
	private String stadium;
	/**
	 * Capacity arrives as a String, not a number, so callers get the text as sent and must parse
	 * it themselves.
	 */
	@SerializedName("Capacity")
	private String capacity;
	@SerializedName("AwayAgainst")
	private int awayAgainst;
	@SerializedName("AwayDrawn")
	private int awayDrawn;
	@SerializedName("AwayFor")
	private int awayFor;
	@SerializedName("AwayLost")
	private int awayLost;
	@SerializedName("AwayPlayed")
	private int awayPlayed;
	@SerializedName("AwayPoints")
	private int awayPoints;
	@SerializedName("AwayPosition")
	private int awayPosition;
	@SerializedName("AwayWon")
	private int awayWon;
	@SerializedName("HomePoints")
	private int homePoints;
	@SerializedName("HomePosition")
	private int homePosition;
	@SerializedName("HomePlayed")
	private int homePlayed;
	@SerializedName("TeamCrest")
	private String teamCrest;
	@SerializedName("Position")
	private int position;
	/**
	 * Gson builds a TeamInfo from the nested TeamInfo object and leaves this field null when the
	 * key is absent.
	 */
	@SerializedName("TeamInfo")
	private TeamInfo teamInfo;

	public long getTsId() {
		return tsId;
	}

	public int getCompetitionId() {
		return competitionId;
	}

	public int getSeasonId() {
		return seasonId;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getStandingType() {
		return standingType;
	}

	public int getStandingDay() {
		return standingDay;
	}

	public int getAgainst() {
		return against;
	}

	public int getAwayAgainst() {
		return awayAgainst;
	}

	public int getAwayDrawn() {
		return awayDrawn;
	}

	public int getAwayFor() {
		return awayFor;
	}

	public int getAwayLost() {
		return awayLost;
	}

	public int getAwayPlayed() {
		return awayPlayed;
	}

	public int getAwayPoints() {
		return awayPoints;
	}

	public int getAwayPosition() {
		return awayPosition;
	}

	public int getAwayWon() {
		return awayWon;
	}

	public int getDrawn() {
		return drawn;
	}

	public int getxFor() {
		return xFor;
	}

	public int getHomeAgainst() {
		return homeAgainst;
	}

	public int getHomeDrawn() {
		return homeDrawn;
	}

	public int getHomeFor() {
		return homeFor;
	}

	public int getHomeLost() {
		return homeLost;
	}

	public int getHomePlayed() {
		return homePlayed;
	}

	public int getHomePoints() {
		return homePoints;
	}

	public int getHomePosition() {
		return homePosition;
	}

	public int getHomeWon() {
		return homeWon;
	}

	public int getLost() {
		return lost;
	}

	public int getPlayed() {
		return played;
	}

	public int getPoints() {
		return points;
	}

	public int getPosition() {
		return position;
	}

	public int getStartDayPosition() {
		return startDayPosition;
	}

	public int getWon() {
		return won;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getTeamCrest() {
		return teamCrest;
	}

	public int getFounded() {
		return founded;
	}

	public String getRoundName() {
		return roundName;
	}

	public String getRoundId() {
		return roundId;
	}

	public String getStandingStatus() {
		return standingStatus;
	}

	public TeamInfo getTeamInfo() {
		return teamInfo;
	}

	public String getSymId() {
		return symId;
	}

	public String getStadium() {
		return stadium;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	/**
	 * Returns tsId, so two rows for the same team still give different ids when their TS_ID values
	 * differ.
	 */
	@Override
	public long getId() {
		return tsId;
	}
}
