/*
 * Holds one selection record that Gson reads from JSON. It links a user id to a competition id,
 * with a follow value and the nested Competition object, and its fields are set only by
 * deserialization.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class SelectedCompetition {
	@SerializedName("UC_ID")
	private int userCountryId;
	@SerializedName("U_ID")
	private int userId;
	@SerializedName("C_ID")
	private int competitionId;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;
	@SerializedName("Follow")
	private int follow;

	/**
	 * Gson builds this nested object from the Competition key and leaves it null when that key is
	 * absent.
	 */
	@SerializedName("Competition")
	private Competition competition;

	public int getUserCountryId() {
		return userCountryId;
	}

	public int getUserId() {
		return userId;
	}

	public int getCompetitionId() {
		return competitionId;
	}

	public int getFollow() {
		return follow;
	}

	public Competition getCompetition() {
		return competition;
	}

	public String getProcessStatus() {
		return processStatus;
	}
}
