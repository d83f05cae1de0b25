/*
 * Holds one selection record that Gson reads from JSON, with user and record ids, a follow value
 * and a country code. There are no setters, so only deserialization sets its fields.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class SelectedCountry {
	@SerializedName("UC_ID")
	private int userCountryId;
	@SerializedName("U_ID")
	private int userId;
	/**
	 * The C_ID key fills a field named competitionId here, the same key and name as in
	 * SelectedCompetition.
	 */
	@SerializedName("C_ID")
	private int competitionId;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;
	@SerializedName("Follow")
	private int follow;
	@SerializedName("CountryCode")
	private String countryCode;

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

	public String getCountryCode() {
		return countryCode;
	}

	public String getProcessStatus() {
		return processStatus;
	}
}
