/*
 * Match record with scores, timing, round and team details, filled by Gson from JSON through
 * SerializedName mappings. It is exposed to list adapters through Identifiable, keyed by match id,
 * and to live-item code through LiveItem, with the FA_LastUpdate value as its date. Nested
 * TeamInfo objects and two lists of Penalty records are parsed in the same pass. No field has a
 * setter, so values come only from deserialization.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import net.peldanix.support.GenericAdapter;

/**
 * Fixture results backing bean.
 * 
 */
public class Fixture extends LiveItem implements GenericAdapter.Identifiable {
	@SerializedName("Match_ID")
	private long matchId;

	@SerializedName("Competition_ID")
	private int competitionId;

	@SerializedName("Season_ID")
	private String seasonId;

	/**
	 * The key Venue_Id ends in a lower-case d, unlike Encounter's Venue_ID; Gson matches keys
	 * case-sensitively, so the spelling has to follow the JSON.
	 */
	@SerializedName("Venue_Id")
	private int venueId;

	@SerializedName("Match_Date")
	private Date matchDate;

	@SerializedName("Match_Day")
	private int matchDay;

	/**
	 * The period is a string here, while Commentary stores its period as an int.
	 */
	@SerializedName("Period")
	private String period;

	@SerializedName("TZ")
	private String tz;

	@SerializedName("Venue")
	private String venue;

	@SerializedName("City")
	private String city;

	@SerializedName("HomeTeam")
	private int homeTeamID;

	/**
	 * Score, real score and shootout count come from three separate keys; no getter here derives
	 * one from another.
	 */
	@SerializedName("HomeScore")
	private int homeScore;

	@SerializedName("HomeRealScore")
	private int homeRealScore;

	@SerializedName("ShootoutHome")
	private int shootoutHome;

	@SerializedName("AwayTeam")
	private int awayTeamID;

	@SerializedName("AwayScore")
	private int awayScore;

	@SerializedName("AwayRealScore")
	private int awayRealScore;

	@SerializedName("ShootoutAway")
	private int shootoutAway;

	@SerializedName("Result")
	private String result;

	/**
	 * Parsed as a Date, separate from the int matchDuration.
	 */
	@SerializedName("FinalWhistle")
	private Date finalWhistle;

	@SerializedName("MatchDuration")
	private int matchDuration;

	/**
	 * Attendance is a long, while the other counts here are int.
	 */
	@SerializedName("Attendance")
	private long attendance;

	@SerializedName("Winner")
	private int winner;

	@SerializedName("RoundNumber")
	private int roundNumber;

	@SerializedName("RoundName")
	private String roundName;

	@SerializedName("RoundPool")
	private String roundPool;

	@SerializedName("MatchType")
	private String matchType;

	@SerializedName("AwayFriends")
	private String awayFriends;

	@SerializedName("HomeFriends")
	private String homeFriends;

	/**
	 * The team-name keys are lower-case here but capitalised in Encounter.
	 */
	@SerializedName("awayTeamName")
	private String awayTeamName;

	@SerializedName("homeTeamName")
	private String homeTeamName;

	/**
	 * Half-time scores come from their own keys and are not derived from the full-time scores.
	 */
	@SerializedName("HomeHalfTimeScore")
	private int homeHalfTimeScore;

	@SerializedName("AwayHalfTimeScore")
	private int awayHalfTimeScore;

	@SerializedName("FirstHalfEnds")
	private int firstHalfEnds;

	@SerializedName("SecondHalfStarts")
	private int secondHalfStarts;

	@SerializedName("FA_LastUpdate")
	private Date faLastUpdate;

	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	/**
	 * Nested objects parsed into TeamInfo in the same pass; null when the key is absent.
	 */
	@SerializedName("AwayTeamInfo")
	private TeamInfo awayTeamInfo;

	@SerializedName("HomeTeamInfo")
	private TeamInfo homeTeamInfo;
	
	@SerializedName("firstHalfExtraTime")
	private int firstHalfExtraTime;

	@SerializedName("secondHalfExtraTime")
	private int secondHalfExtraTime;
	
	@SerializedName("roundType")
	private String roundType;
	
	/**
	 * Null rather than empty when the JSON lacks the key; the getters return these same list
	 * objects.
	 */
	@SerializedName("awayPenalties")
	private List<Penalty> awayPenalties;
	
	@SerializedName("homePenalties")
	private List<Penalty> homePenalties;

	/**
	 * Has no SerializedName, so Gson maps it under its field name, timestamp.
	 */
	private String timestamp;

	public List<Penalty> getHomePenalties() {
		return homePenalties;
	}

	public List<Penalty> getAwayPenalties() {
		return awayPenalties;
	}

	public int getFirstHalfExtraTime() {
		return firstHalfExtraTime;
	}

	public int getSecondHalfExtraTime() {
		return secondHalfExtraTime;
	}

	public String getRoundType() {
		return roundType;
	}

	public long getMatchId() {
		return matchId;
	}

	public int getCompetitionId() {
		return competitionId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public int getVenueId() {
		return venueId;
	}

	public String getPeriod() {
		return period;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public int getMatchDay() {
		return matchDay;
	}

	public String getTz() {
		return tz;
	}

	public String getVenue() {
		return venue;
	}

	public String getCity() {
		return city;
	}

	public int getHomeTeamID() {
		return homeTeamID;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public int getHomeRealScore() {
		return homeRealScore;
	}

	public int getShootoutHome() {
		return shootoutHome;
	}

	public int getAwayTeamID() {
		return awayTeamID;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public int getAwayRealScore() {
		return awayRealScore;
	}

	public int getShootoutAway() {
		return shootoutAway;
	}

	public String getResult() {
		return result;
	}

	public Date getFinalWhistle() {
		return finalWhistle;
	}

	public int getMatchDuration() {
		return matchDuration;
	}

	public long getAttendance() {
		return attendance;
	}

	public int getWinner() {
		return winner;
	}

	public int getRoundNumber() {
		return roundNumber;
	}

	public String getRoundName() {
		return roundName;
	}

	public String getRoundPool() {
		return roundPool;
	}

	public String getMatchType() {
		return matchType;
	}

	public String getAwayFriends() {
		return awayFriends;
	}

	public String getHomeFriends() {
		return homeFriends;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public TeamInfo getHomeTeamInfo() {
		return homeTeamInfo;
	}

	public TeamInfo getAwayTeamInfo() {
		return awayTeamInfo;
	}

	public int getHomeHalfTimeScore() {
		return homeHalfTimeScore;
	}

	public int getAwayHalfTimeScore() {
		return awayHalfTimeScore;
	}

	public int getFirstHalfEnds() {
		return firstHalfEnds;
	}

	public int getSecondHalfStarts() {
		return secondHalfStarts;
	}

	public Date getFaLastUpdate() {
		return faLastUpdate;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	/**
	 * The match id, already a long, used as the adapter key.
	 */
	@Override
	public long getId() {
		return matchId;
	}

	/**
	 * The live-item date is the FA_LastUpdate value, not the match date, so it is null when that
	 * key is absent.
	 */
	@Override
	public Date getDate() {
		return faLastUpdate;
	}

}
