/*
 * Read-only competition record filled by Gson from JSON through SerializedName mappings. It is
 * exposed to list adapters through Identifiable, keyed by the competition id.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import net.peldanix.support.GenericAdapter;

public class Competition implements GenericAdapter.Identifiable {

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

	/**
	 * The season id is kept as a string here, while Encounter maps the same key to an int.
	 */
	@SerializedName("Season_ID")
	private String seasonId;

	@SerializedName("Season_Name")
	private String seasonName;

	/**
	 * The JSON key Live feeds this field, which is read through isLive().
	 */
	@SerializedName("Live")
	private boolean isLive;

	@SerializedName("Competition_Type")
	private String competitionType;

	@SerializedName("sys_ProcessStatus")
	private String processStatus;
	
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
	
	/**
	 * Widens the int id to long; two competitions with equal ids look the same to the adapter.
	 */
	@Override
	public long getId() {
		return competitionId;
	}

}
