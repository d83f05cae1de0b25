/*
 * Holds a team's details with its country, region and rank data as Gson reads them from JSON;
 * Standing carries one under its TeamInfo key. Fields are set only by deserialization and read
 * back through getters, with no defaults or fallbacks applied.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class TeamInfo {
	@SerializedName("T_ID")
	private int teamID;
	@SerializedName("Country_ID")
	private int countryID;
	/**
	 * The FifaRank key fills fifaRanking, and a missing key leaves it at 0.
	 */
	@SerializedName("FifaRank")
	private int fifaRanking;
	@SerializedName("Country")
	private String country;
	@SerializedName("Nickname")
	private String nickname;
	@SerializedName("Region_ID")
	private int regionID;
	@SerializedName("RegionName")
	private String regionName;
	/**
	 * Country_ISO is kept as the raw string sent in the JSON, with no check of its format.
	 */
	@SerializedName("Country_ISO")
	private String countryISO;
	@SerializedName("Competition_ID")
	private int competitionID;
	@SerializedName("TeamName")
	private String teamName;
	@SerializedName("ShortTeamName")
	private String shortTeamName;
	@SerializedName("TeamCrest")
	private String teamCrest;
	@SerializedName("TeamShirt")
	private String teamShirt;
	@SerializedName("Founded")
	private int founded;
	@SerializedName("SYMID")
	private String symID;
	@SerializedName("Stadium")
	private String stadium;
	@SerializedName("Capacity")
	private String capacity;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public int getTeamID() {
		return teamID;
	}

	public int getCountryID() {
		return countryID;
	}

	public int getFifaRanking() {
		return fifaRanking;
	}

	public String getCountry() {
		return country;
	}

	public String getNickname() {
		return nickname;
	}

	public int getRegionID() {
		return regionID;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getCountryISO() {
		return countryISO;
	}

	public int getCompetitionID() {
		return competitionID;
	}

	public String getTeamName() {
		return teamName;
	}

	/**
	 * Returns the short name as stored, with no fallback to teamName as in Team.getShortTeamName,
	 * so it can be null or empty.
	 */
	public String getShortTeamName() {
		return shortTeamName;
	}

	public String getTeamCrest() {
		return teamCrest;
	}

	public String getTeamShirt() {
		return teamShirt;
	}

	public int getFounded() {
		return founded;
	}

	public String getSymID() {
		return symID;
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
}
