/*
 * Read-only record of one commentary entry, filled by Gson from JSON through SerializedName key
 * mappings; there are no setters, so every field comes from deserialization or keeps its Java
 * default.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Commentary {

	@SerializedName("C_ID")
	private long commentaryID;

	@SerializedName("Game_ID")
	private long gameID;

	@SerializedName("Lang_ID")
	private String langID;

	@SerializedName("Comment")
	private String comment;

	@SerializedName("Last_Modified")
	private Date lastModified;

	/**
	 * Minute, second and period arrive as separate integers and are not combined here into a
	 * single time value.
	 */
	@SerializedName("Minute")
	private int minute;

	@SerializedName("Second")
	private int second;

	@SerializedName("Period")
	private int period;

	@SerializedName("Type")
	private String type;

	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public long getCommentaryID() {
		return commentaryID;
	}

	public long getGameID() {
		return gameID;
	}

	public String getLangID() {
		return langID;
	}

	public String getComment() {
		return comment;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getPeriod() {
		return period;
	}

	public String getType() {
		return type;
	}

	public String getProcessStatus() {
		return processStatus;
	}

}
