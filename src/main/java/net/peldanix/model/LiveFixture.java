/*
 * Adds to Fixture three lists that Gson fills from previousEncounters, teamStats and the singular
 * key preMatchEditorial.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveFixture extends Fixture {

    @SerializedName("previousEncounters")
    private List<Encounter> previousEncounters;

    @SerializedName("teamStats")
    private List<String> teamStats;

    @SerializedName("preMatchEditorial")
    private List<Editorial> preMatchEditorials;
}
