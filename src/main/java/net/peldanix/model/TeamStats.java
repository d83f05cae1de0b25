/*
 * Holds one statistic of one team in one match as Gson reads it from JSON, with a total and values
 * for the first and second half; it has getters only.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class TeamStats {
	@SerializedName("Match_ID")
	private long matchID;
	@SerializedName("Team_ID")
	private int teamID;
	@SerializedName("StatType")
	private String statType;
	/**
	 * Score and both half values are floats, so fractional statistics keep their decimals.
	 */
	@SerializedName("Score")
	private float score;
	@SerializedName("FH")
	private float firstHalf;
	@SerializedName("SH")
	private float secondHalf;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public long getMatchID() {
		return matchID;
	}

	public int getTeamID() {
		return teamID;
	}

	public String getStatType() {
		return statType;
	}

	public float getScore() {
		return score;
	}

	public float getFirstHalf() {
		return firstHalf;
	}

	public float getSecondHalf() {
		return secondHalf;
	}

	public String getProcessStatus() {
		return processStatus;
	}
}
