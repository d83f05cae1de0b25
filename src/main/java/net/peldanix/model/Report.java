/*
 * Holds one report record that Gson fills from JSON, with each field bound to its key through
 * @SerializedName. There are no setters, so values arrive only by deserialization and are read
 * back through the getters. A missing key leaves a number at 0 and a String at null.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

public class Report {
	@SerializedName("Match_ID")
	private long matchID;
	@SerializedName("E_ID")
	private long edID;
	@SerializedName("ID")
	private int id;
	@SerializedName("Type")
	private String type;
	@SerializedName("Lang_ID")
	private String langID;
	@SerializedName("Report")
	private String report;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public long getEdID() {
		return edID;
	}

	public long getMatchID() {
		return matchID;
	}

	public String getLangID() {
		return langID;
	}

	public int getId() {
		return id;
	}

	public String getReport() {
		return report;
	}

	public String getType() {
		return type;
	}

	public String getProcessStatus() {
		return processStatus;
	}
}
