/*
 * Read-only match record filled by Gson from JSON through SerializedName mappings, and exposed to
 * list adapters through Identifiable using the match id. Besides plain getters, it offers one
 * derived value: the match date formatted as display text.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.peldanix.support.GenericAdapter;

/**
 * This class represents an encounter.
 *
 */
public class Encounter implements GenericAdapter.Identifiable {

	@SerializedName("Match_ID")
	private long matchID;
	
	/**
	 * The PM_ID key is kept apart from Match_ID; this class only stores it and returns it.
	 */
	@SerializedName("PM_ID")
	private long previousMatchID;
	
	@SerializedName("Competition_ID")
	private int competitionID;
	
	/**
	 * The season id is an int here, while Competition and Fixture keep it as a string.
	 */
	@SerializedName("Season_ID")
	private int seasonID;
	
	@SerializedName("Venue_ID")
	private int venueID;
	
	@SerializedName("Venue")
	private String venue;
	
	@SerializedName("HomeTeam")
	private int homeTeamID;
	
	@SerializedName("AwayTeam")
	private int awayTeamID;
	
	@SerializedName("HomeScore")
	private int homeScore;
	
	@SerializedName("AwayScore")
	private int awayScore;
	
	/**
	 * The keys here start with a capital letter, while Fixture uses lower-case keys for its team
	 * names; Gson matches keys case-sensitively.
	 */
	@SerializedName("HomeTeamName")
	private String homeTeamName;
	
	@SerializedName("AwayTeamName")
	private String awayTeamName;
	
	@SerializedName("HomeShortTeamName")
	private String homeShortTeamName;
	
	@SerializedName("AwayShortTeamName")
	private String awayShortTeamName;
	
	@SerializedName("Competition_Name")
	private String competitionName;
	
	@SerializedName("Competition_Code")
	private String competitionCode;

	@SerializedName("Match_Date")
	private Date matchDate;
	
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public String getHomeShortTeamName() {
		return homeShortTeamName;
	}

	public String getAwayShortTeamName() {
		return awayShortTeamName;
	}
	
	public long getPreviousMatchID() {
		return previousMatchID;
	}

	public long getMatchID() {
		return matchID;
	}

	public int getCompetitionID() {
		return competitionID;
	}

	public int getSeasonID() {
		return seasonID;
	}

	public int getVenueID() {
		return venueID;
	}

	public int getHomeTeamID() {
		return homeTeamID;
	}

	public int getAwayTeamID() {
		return awayTeamID;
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

	public Date getMatchDate() {
		return matchDate;
	}

	public String getCompetitionCode() {
		return competitionCode;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public String getProcessStatus() {
		return processStatus;
	}
	
	/**
	 * Return formatted encounter date.
	 *
	 * @return String
	 */
	public String getEncounterDate() {
		// A new formatter on each call, using the default locale and time zone: a two-digit day, a
		// short month name that depends on the locale, and a four-digit year. Creating it per call
		// avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
		return dateFormat.format(this.matchDate);
	}

	/**
	 * Delegates to getMatchID(), so the adapter key is the match id.
	 */
	@Override
	public long getId() {
		return this.getMatchID();
	}
}
