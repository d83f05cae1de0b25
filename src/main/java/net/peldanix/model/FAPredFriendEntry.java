package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one user's predicted score for a match of the week's game; -1 means no
 * prediction.
 */
public class FAPredFriendEntry {
	@SerializedName("U_ID")
	private int userId;

	@SerializedName("Username")
	private String username;

	@SerializedName("StickerName")
	private String stickername;

	/**
	 * Gson leaves an absent score at 0, so a missing key reads as a 0-0 prediction, not as -1.
	 */
	@SerializedName("HomeScore")
	private int homeScore;

	@SerializedName("AwayScore")
	private int awayScore;

	public String getUsername() {
		return username;
	}

	public String getStickername() {
		return stickername;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public void setHomeScore(int homeScore) {
		this.homeScore = homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public void setAwayScore(int awayScore) {
		this.awayScore = awayScore;
	}
}
