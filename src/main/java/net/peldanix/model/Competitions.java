/*
 * Competition record with the same key mappings as Competition plus a nested list of teams. It is
 * filled by Gson and exposed to list adapters through Identifiable. The two classes share no code,
 * so changing a key mapping in one leaves the other as it was.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.peldanix.support.GenericAdapter;

/**
 * Competition with its teams.
 */
public class Competitions implements GenericAdapter.Identifiable {

	@SerializedName("Competition_ID")
	private int competitionId;

	@SerializedName("Competition_Code")
	private String competitionCode;

	@SerializedName("Competition_Name")
	private String competitionName;
	
	@SerializedName("CompetitionShortName")
	private String competitionShortName;

	@SerializedName("Competition_Type_ID")
	private int competitionTypeId;

	@SerializedName("Season_ID")
	private String seasonId;

	@SerializedName("Season_Name")
	private String seasonName;

	@SerializedName("Live")
	private boolean isLive;

	@SerializedName("Competition_Type")
	private String competitionType;

	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	/**
	 * Null when the JSON has no teams key. getTeams() returns this same list, so a caller that
	 * changes it changes this object.
	 */
	@SerializedName("teams")
	private List<Team> teams;

	public String getCompetitionShortName() {
		return competitionShortName;
	}

	public int getCompetitionId() {
		return competitionId;
	}

	public String getCompetitionCode() {
		return competitionCode;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public int getCompetitionTypeId() {
		return competitionTypeId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public String getSeasonName() {
		return seasonName;
	}

	public boolean isLive() {
		return isLive;
	}

	public String getCompetitionType() {
		return competitionType;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public List<Team> getTeams() {
		return teams;
	}

	/**
	 * Uses the same id as Competition.getId(), the competition id widened to long.
	 */
	@Override
	public long getId() {
		return competitionId;
	}
}
