/*
 * Groups the standings rows of one round under that round's name and id, as Gson reads them from
 * JSON.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StandingRound {
	@SerializedName("RoundName")
	private String roundName;
	@SerializedName("Round_ID")
	private String roundId;
	@SerializedName("Teams")
	private List<Standing> teams;

	public String getRoundId() {
		return roundId;
	}

	public String getRoundName() {
		return roundName;
	}

	public List<Standing> getTeams() {
		return teams;
	}
}
