/*
 * Holds one event of a match timeline as Gson reads it from JSON. An event has a type, minute and
 * time stamp, the acting player, a substitute, both teams and a comment. Fields are set only by
 * deserialization and read through getters.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TimeLine {
	@SerializedName("Match_ID")
	private long matchID;
	/**
	 * Gson matches keys case-sensitively, so this key must stay Team_id, and the minute and
	 * comment keys below must stay lowercase.
	 */
	@SerializedName("Team_id")
	private int teamID;
	@SerializedName("Player_ID")
	private int playerID;
	/**
	 * SubOn holds an int id, while the substitute's names come separately from SubOnFirstname and
	 * SubOnLastname.
	 */
	@SerializedName("SubOn")
	private int subON;
	@SerializedName("minute")
	private int minute;
	/**
	 * Gson converts DateStamp to a Date using the date handling of whichever Gson instance does
	 * the reading.
	 */
	@SerializedName("DateStamp")
	private Date dateStamp;
	@SerializedName("comment")
	private String comment;
	@SerializedName("AwayTeam")
	private int awayTeam;
	@SerializedName("AwayTeamname")
	private String awayTeamName;
	@SerializedName("HomeTeam")
	private int homeTeam;
	@SerializedName("HomeTeamname")
	private String homeTeamName;
	@SerializedName("Player1Lastname")
	private String player1LastName;
	@SerializedName("Player1Firstname")
	private String player1FirstName;
	@SerializedName("SubOnLastname")
	private String subOnLastName;
	@SerializedName("SubOnFirstname")
	private String subOnFirstName;
	@SerializedName("EType")
	private String eType;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public String getEType() {
		return eType;
	}

	public long getMatchID() {
		return matchID;
	}

	public int getTeamID() {
		return teamID;
	}

	public int getPlayerID() {
		return playerID;
	}

	public int getSubON() {
		return subON;
	}

	public int getMinute() {
		return minute;
	}

	public Date getDateStamp() {
		return dateStamp;
	}

	public String getComment() {
		return comment;
	}

	public int getAwayTeam() {
		return awayTeam;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public int getHomeTeam() {
		return homeTeam;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public String getPlayer1LastName() {
		return player1LastName;
	}

	public String getPlayer1FirstName() {
		return player1FirstName;
	}

	public String getSubOnLastName() {
		return subOnLastName;
	}

	public String getSubOnFirstName() {
		return subOnFirstName;
	}

	public String getProcessStatus() {
		return processStatus;
	}
}
