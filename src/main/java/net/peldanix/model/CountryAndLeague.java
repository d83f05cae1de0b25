/*
 * Gson-filled country record holding its nested league competitions, which takes part in a visitor
 * pattern through Visitable.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryAndLeague implements Visitor.Visitable {
	@SerializedName("CountryCode")
	private String countryCode;

	@SerializedName("CountryName")
	private String countryName;

	@SerializedName("competitions")
	private List<LeagueCompetition> leagueCompetitions;

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public List<LeagueCompetition> getLeagueCompetitions() {
		return leagueCompetitions;
	}

	/**
	 * Double dispatch: hands itself to the visitor's overload for this type, passing context and
	 * position through unchanged.
	 */
	@Override
	public <T, R> R visit(Visitor<T, R> visitor, T context, int position) {
		return visitor.visit(this, context, position);
	}
}
