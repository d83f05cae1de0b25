/*
 * Pairs one Competition with its Team list, as Gson reads them from the competition and teams
 * keys, and lets a Visitor process the pair.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeagueCompetition implements Visitor.Visitable {

    @SerializedName("competition")
    private Competition competition;

    @SerializedName("teams")
    private List<Team> teams;

    public List<Team> getTeams() {
        return teams;
    }

    public Competition getCompetition() {
        return competition;
    }

    /**
     * Passing this selects the visitor's LeagueCompetition overload; arg, position and the result
     * pass through unchanged.
     */
    @Override
    public <T, R> R visit(Visitor<T, R> visitor, T arg, int position) {
        return visitor.visit(this, arg, position);
    }
}
