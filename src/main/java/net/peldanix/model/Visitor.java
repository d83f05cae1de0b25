/*
 * Double-dispatch visitor over CountryAndLeague and LeagueCompetition items, passing caller data
 * and a position.
 */
package net.peldanix.model;

public interface Visitor<T, R> {
    R visit(CountryAndLeague model, T data, int position);
    R visit (LeagueCompetition model, T data, int position);

    static interface Visitable {
        <T,R> R visit(Visitor<T, R> visitor, T data, int position);
    }
}
