/*
 * Wraps the competitions array of a response as a LeagueCompetition list, which is null when the
 * key is absent.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeagueCompetitions {

    @SerializedName("competitions")
    private List<LeagueCompetition> competitions;

    public List<LeagueCompetition> getCompetitions() {
        return competitions;
    }
}
