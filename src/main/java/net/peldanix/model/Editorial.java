/*
 * Read-only editorial record filled by Gson through SerializedName key mappings, with no setters.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Editorial model class.
 */
public class Editorial {

	/**
	 * Boxed Long, so a missing or null key gives null rather than zero; unboxing it unchecked
	 * throws NullPointerException.
	 */
	@SerializedName("E_ID")
	private Long editorialId;
	
	@SerializedName("Match_ID")
	private Long matchID;
	
	@SerializedName("Lang_ID")
	private String langId;
	
	/**
	 * An int field separate from editorialId; getId() reads this one.
	 */
	@SerializedName("ID")
	private int id;
	
	@SerializedName("Report")
	private String report;
	
	@SerializedName("Type")
	private String type;
	
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	public Long getEditorialId() {
		return editorialId;
	}

	public Long getMatchID() {
		return matchID;
	}

	public String getLangId() {
		return langId;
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
