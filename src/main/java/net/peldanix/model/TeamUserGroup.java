package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one album row: a team and the user's friends who support it.
 */
public class TeamUserGroup {
	@SerializedName("Team")
	private Team team;

	/**
	 * This is null when the JSON has no Friends key.
	 */
	@SerializedName("Friends")
	private List<User> friends;

	public Team getTeam() {
		return team;
	}

	public List<User> getFriends() {
		return friends;
	}
}
