/*
 * Holds a team read from JSON by Gson and acts as an identifiable item keyed by its T_ID value. A
 * static helper maps a team id to a t-shirt drawable by reflection, and the short name falls back
 * to the full name.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import net.peldanix.R;
import net.peldanix.exceptions.ResourceNotFoundException;
import net.peldanix.support.GenericAdapter;

public class Team implements GenericAdapter.Identifiable {

	/**
	 * Has no annotation, so Gson fills it from a key named id; getId returns teamID instead.
	 */
	private int id;

	@SerializedName("T_ID")
	private int teamID;
	@SerializedName("Competition_ID")
	private int cID;
	@SerializedName("TeamName")
	private String teamName;
	@SerializedName("ShortTeamName")
	private String shortTeamName;
	@SerializedName("TeamCrest")
	private String teamCrest;
	@SerializedName("TeamShirt")
	private String teamShirt;
	@SerializedName("Founded")
	private int founded;
	@SerializedName("SYMID")
	private String symId;
	@SerializedName("Stadium")
	private String stadium;
	@SerializedName("Capacity")
	private String capacity;
	@SerializedName("sys_ProcessStatus")
	private String processStatus;

	/**
	 * Gets the resource id associated with a specific team. The method throws a {@link ResourceNotFoundException} in case
	 * there is no local resource associated with the requested team.
	 */
    public static final int tshirtResourceId(int teamId) throws ResourceNotFoundException {
        try {
            // Looks up the static field tshirt_<id> of R.drawable by name, so team 42 needs a
            // drawable named tshirt_42; getInt(null) works because the field is static.
            return R.drawable.class.getField("tshirt_"+String.valueOf(teamId)).getInt(null);
        } catch (Exception e) {
            // Any failure, such as a missing field, is rethrown as ResourceNotFoundException
            // carrying the original message.
            throw new ResourceNotFoundException(e.getMessage());
        }
    }

	public int getTeamID() {
		return teamID;
	}

	public int getCompetitionID() {
		return cID;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getShortTeamName() {
		// A null or empty short name falls back to getTeamName, which may itself be null.
		if (shortTeamName==null || shortTeamName.length()==0){
			return getTeamName();
		} else {
			return shortTeamName;
		}
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getStadium() {
		return stadium;
	}

	public String getSymId() {
		return symId;
	}

	public int getFounded() {
		return founded;
	}

	public String getTeamCrest() {
		return teamCrest;
	}

	public String getTeamShirt() {
		return teamShirt;
	}

	@Override
	public long getId() {
		return teamID;
	}
}
