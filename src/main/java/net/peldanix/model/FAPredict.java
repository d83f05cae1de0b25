package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Gson model of one match of the week's prediction game, with the user's own entry and the
 * friends' entries.
 */
public class FAPredict {
	/**
	 * Keys must match the server's JSON exactly, including case and underscores. A mismatch leaves
	 * the field at its default.
	 */
	@SerializedName("Match_ID")
	private int matchID;

	@SerializedName("HomeTeamId")
	private int homeTeamId;

	@SerializedName("AwayTeamId")
	private int awayTeamId;

	@SerializedName("HomeTeam")
	private String homeTeam;

	@SerializedName("AwayTeam")
	private String awayTeam;

	/**
	 * A plain Gson instance, as BTBPredFriendListAct uses, parses this only from a string in
	 * Gson's default date formats. Any other form throws.
	 */
	@SerializedName("Match_Date")
	private Date matchDate;

	/**
	 * A closed match takes no more predictions.
	 */
	@SerializedName("Closed")
	private boolean closed;

	@SerializedName("Points")
	private int points;

	/**
	 * Scores of -1 mean the user has not predicted this match yet.
	 */
	@SerializedName("MyEntry")
	private FAPredFriendEntry myEntry;

	/**
	 * This is null when the JSON has no FriendEntries key.
	 */
	@SerializedName("FriendEntries")
	private List<FAPredFriendEntry> friendEntries;

	public int getMatchID() {
		return matchID;
	}

	public int getHomeTeamId() {
		return homeTeamId;
	}

	public int getAwayTeamId() {
		return awayTeamId;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public boolean isClosed() {
		return closed;
	}

	public int getPoints() {
		return points;
	}

	public FAPredFriendEntry getMyEntry() {
		return myEntry;
	}

	public List<FAPredFriendEntry> getFriendEntries() {
		return friendEntries;
	}
}
