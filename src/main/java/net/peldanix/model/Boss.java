/*
 * Read-only record filled by Gson from JSON, with SerializedName annotations mapping each server
 * key onto a private field; there are no setters, so values come only from deserialization.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class Boss {
	@SerializedName("Username")
	private String username;
	
	@SerializedName("U_ID")
	private int uID;
	
	@SerializedName("Week_Number")
	private int weekNumber;
	
	@SerializedName("PointsTotal")
	private int totalPoints;
	
	@SerializedName("StickerName")
	private String stickerName;
	
	@SerializedName("T_ID")
	private int teamId;
	
	@SerializedName("TeamName")
	private String teamName;
	
	@SerializedName("isTheBoss")
	private boolean isTheBoss;
	
	@SerializedName("Position")
	private int position;

	/**
	 * A key missing from the JSON leaves its field at the Java default, so these getters then
	 * return null, zero or false.
	 */
	public String getUsername() {
		return username;
	}

	public int getuID() {
		return uID;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public String getStickerName() {
		return stickerName;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public boolean isTheBoss() {
		return isTheBoss;
	}

	public int getPosition() {
		return position;
	}
	
	
}
