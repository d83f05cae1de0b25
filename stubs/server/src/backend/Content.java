package backend;

import static backend.Server.obj;
import static backend.Server.page;
import static backend.Server.row;
import static backend.Server.rows;
import static backend.Server.service;
import static backend.Server.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Server.Reply;
import backend.Server.Req;

/**
 * Stand-in for the web service's football content (live feed, news, fixtures, tables, goals,
 * competitions, match details), for the news reader's /m?url= and for the site's own pages.
 */
final class Content {

	private static final Pattern NEWS_PATH = Pattern.compile("(?i)(?:https?://[^/]+)?/news/(\\d+)(?:[/?#].*)?");

	static void register() {
		service("GetLiveFeedNoHeaders", Content::liveFeed);
		service("GetUserNews", q -> page(q, "SELECT * FROM news WHERE ? = 0 OR N_ID = ?", "PubDate DESC, N_ID ASC", q.num("N_ID", 0), q.num("N_ID", 0)));
		service("GetCompetitionFixturesPagedv2Android", Content::fixtures);
		service("GetCompetitionStandingsPagedGroup", Content::standings);
		service("GetCompetitionGoals", q -> {
			List<JsonObject> l = page(q, "SELECT * FROM goal_v WHERE Competition_ID = ?", "TimeStamp DESC, FG_ID ASC", competition(q, "C_ID"));
			for (JsonObject g : l) fixture(g);
			return l;
		});
		service("GetInitialSetupForCountry", Content::initialSetup);
		service("GetCountriesAndLeagues", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : rows("SELECT * FROM country WHERE CountryCode IN (SELECT CountryCode FROM competition) ORDER BY CountryName")) {
				c.add("competitions", leagues("SELECT * FROM competition WHERE CountryCode = ? ORDER BY Competition_ID", c.get("CountryCode").getAsString()));
				a.add(c);
			}
			return a;
		});
		service("GetCompetitionsAndTeams", q -> {
			List<JsonObject> l = rows("SELECT * FROM competition ORDER BY Competition_ID");
			for (JsonObject c : l) c.add("teams", Server.array(teams(c.get("Competition_ID").getAsInt())));
			return l;
		});
		service("GetCompetitionTeamsPagedForSeason", q -> page(q, "SELECT t.*, t.T_ID AS id FROM team t WHERE t.Competition_ID = ?", "TeamName ASC", competition(q, "Competition_ID")));
		service("GetMatchTimeLine", q -> page(q, "SELECT * FROM timeline_v WHERE Match_ID = ?", "minute ASC", matchId(q)));
		service("GetMatchCommentary", q -> page(q, "SELECT * FROM commentary WHERE Game_ID = ?", "Minute DESC, Second DESC, C_ID DESC", matchId(q)));
		service("GetMatchTeamStats", q -> page(q, "SELECT * FROM team_stats WHERE Match_ID = ?", "Team_ID ASC, TS_ID ASC", matchId(q)));
		service("GetMatchgoals", q -> page(q, "SELECT g.*, g.homeTeamName AS HomeTeamInfo, g.awayTeamName AS AwayTeamInfo FROM goal_v g WHERE g.Match_Id = ?", "FG_ID ASC", matchId(q)));
		service("GetPreMatchEd", q -> page(q, "SELECT * FROM report WHERE Match_ID = ? AND UPPER(Lang_ID) = UPPER(?)", "ID ASC", matchId(q), q.str("Lang_id") == null ? "EN" : q.str("Lang_id")));
		service("GetPreviousEncountersByMatchID", Content::encounters);
		service("GetRecentPerformance", Content::performance);
		Server.page("Formation", Content::formation);
	}

	private static long matchId(Req q) {
		try {
			return Long.parseLong(q.text("Match_ID").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The competition asked for, else the caller's, else the prediction game's. */
	private static int competition(Req q, String name) throws SQLException {
		int c = q.num(name, 0);
		Integer me = q.caller();
		if (c <= 0 && me != null) c = (Integer) value("SELECT C_ID FROM users WHERE U_ID = ?", me);
		return c > 0 ? c : Social.game[0];
	}

	private static List<JsonObject> teams(int competition) throws SQLException {
		return rows("SELECT t.*, t.T_ID AS id FROM team t WHERE t.Competition_ID = ? ORDER BY t.TeamName", competition);
	}

	/** Competitions with their teams, as LeagueCompetition objects. */
	private static JsonArray leagues(String sql, Object... p) throws SQLException {
		JsonArray a = new JsonArray();
		for (JsonObject c : rows(sql, p)) a.add(obj("competition", c, "teams", Server.array(teams(c.get("Competition_ID").getAsInt()))));
		return a;
	}

	/** A fixture row with its teams and penalty shoot-out kicks that went in. */
	static JsonObject fixture(JsonObject f) throws SQLException {
		int home = f.get("HomeTeam").getAsInt(), away = f.get("AwayTeam").getAsInt();
		long id = f.has("Match_ID") ? f.get("Match_ID").getAsLong() : f.get("Match_Id").getAsLong();
		f.add("HomeTeamInfo", Accounts.team(home));
		f.add("AwayTeamInfo", Accounts.team(away));
		f.add("homePenalties", Server.array(rows("SELECT * FROM penalty WHERE Match_ID = ? AND Team_ID = ? AND Outcome = 'Scored' ORDER BY EventNumber", id, home)));
		f.add("awayPenalties", Server.array(rows("SELECT * FROM penalty WHERE Match_ID = ? AND Team_ID = ? AND Outcome = 'Scored' ORDER BY EventNumber", id, away)));
		return f;
	}

	private static Object fixtures(Req q) throws SQLException {
		int comp = competition(q, "Competition_ID");
		Object season = q.num("Season_ID", 0) > 0 ? q.num("Season_ID", 0) : value("SELECT Season_ID FROM competition WHERE Competition_ID = ?", comp);
		List<JsonObject> l = page(q, "SELECT * FROM fixture_v WHERE Competition_ID = ? AND Season_ID = ?", "Match_Date ASC, Match_ID ASC", comp, season);
		for (JsonObject f : l) fixture(f);
		return l;
	}

	/** Table rows grouped into rounds (a cup's groups; one unnamed round for a league). */
	private static Object standings(Req q) throws SQLException {
		Map<String, JsonArray> rounds = new LinkedHashMap<>();
		for (JsonObject s : page(q, "SELECT * FROM standing_v WHERE Competition_ID = ?", "RoundName ASC, Position ASC", competition(q, "Competition_ID"))) {
			s.add("TeamInfo", Accounts.team(s.get("Team_ID").getAsInt()));
			rounds.computeIfAbsent(s.get("RoundName").getAsString(), k -> new JsonArray()).add(s);
		}
		JsonArray a = new JsonArray();
		rounds.forEach((name, teams) -> a.add(obj("RoundName", name, "Round_ID", name.isEmpty() ? "1" : name, "Teams", teams)));
		return a;
	}

	private static Object initialSetup(Req q) throws SQLException {
		String cc = q.str("CountryCode");
		Integer me = q.caller();
		if (cc == null && me != null) cc = (String) value("SELECT CountryCode FROM users WHERE U_ID = ?", me);
		if (cc == null) cc = "EN";
		return obj("competitions", leagues("SELECT * FROM competition WHERE UPPER(CountryCode) = UPPER(?) OR CountryCode IS NULL "
				+ "ORDER BY CASE WHEN CountryCode IS NULL THEN 1 ELSE 0 END, Competition_ID", cc));
	}

	private static Object encounters(Req q) throws SQLException {
		JsonObject m = row("SELECT * FROM fixture WHERE Match_ID = ?", matchId(q));
		if (m == null) return new JsonArray();
		Object h = m.get("HomeTeam").getAsInt(), a = m.get("AwayTeam").getAsInt();
		return page(q, "SELECT CAST(? AS BIGINT) AS Match_ID, f.Match_ID AS PM_ID, f.Competition_ID, f.Season_ID, f.Venue_Id AS Venue_ID, f.Venue, "
				+ "f.HomeTeam, f.AwayTeam, f.HomeScore, f.AwayScore, f.homeTeamName AS HomeTeamName, f.awayTeamName AS AwayTeamName, "
				+ "h.ShortTeamName AS HomeShortTeamName, a.ShortTeamName AS AwayShortTeamName, c.Competition_Name, c.Competition_Code, f.Match_Date "
				+ "FROM fixture_v f JOIN team h ON h.T_ID = f.HomeTeam JOIN team a ON a.T_ID = f.AwayTeam JOIN competition c ON c.Competition_ID = f.Competition_ID "
				+ "WHERE f.Period = " + Social.FULL_TIME + " AND f.Match_Date < ? AND (f.HomeTeam = ? AND f.AwayTeam = ? OR f.HomeTeam = ? AND f.AwayTeam = ?)",
				"Match_Date DESC", m.get("Match_ID").getAsLong(), m.get("Match_Date").getAsString(), h, a, a, h);
	}

	/** The last results before the match: the home side's, a gap (the app shows no icon at position 5), the away side's. */
	private static Object performance(Req q) throws SQLException {
		JsonObject m = row("SELECT * FROM fixture WHERE Match_ID = ?", matchId(q));
		if (m == null) return new JsonArray();
		int n = Math.max(1, q.num("PageSize", 10) / 2);
		String sql = "SELECT CAST(? AS INT) AS Team_ID, CASE WHEN f.d > 0 THEN (SELECT Val FROM label WHERE Name = 'win') "
				+ "WHEN f.d = 0 THEN (SELECT Val FROM label WHERE Name = 'draw') ELSE (SELECT Val FROM label WHERE Name = 'lost') END AS Result, "
				+ "f.HomeTeam, f.HomeScore, f.AwayTeam AS awayTeam, f.AwayScore, f.Match_ID, f.Match_Date "
				+ "FROM (SELECT x.*, CASE WHEN x.HomeTeam = ? THEN x.HomeScore - x.AwayScore ELSE x.AwayScore - x.HomeScore END AS d FROM fixture x "
				+ "WHERE x.Period = " + Social.FULL_TIME + " AND x.Match_Date < ? AND (x.HomeTeam = ? OR x.AwayTeam = ?)) f";
		List<JsonObject> l = new ArrayList<>();
		for (String side : new String[] {"HomeTeam", "AwayTeam"}) {
			int t = m.get(side).getAsInt();
			List<JsonObject> r = Server.page(sql, new Object[] {t, t, m.get("Match_Date").getAsString(), t, t}, q.str("Filter"), q.str("SortOrder"), "Match_Date DESC", n, 0);
			if (!l.isEmpty() && !r.isEmpty()) l.add(obj("Team_ID", 0, "Result", ""));
			l.addAll(r);
		}
		return l;
	}

	private static Object liveFeed(Req q) throws SQLException {
		Integer me = q.caller();
		List<JsonObject> l = page(q, "SELECT * FROM live_v", "eventDate DESC, ItemId ASC");
		for (JsonObject o : l) {
			long ref = o.remove("Ref_ID").getAsLong();
			JsonObject data;
			switch (o.get("ItemType").getAsInt()) {
				case 1: data = Social.chat(ref, me); break;
				case 2: data = row("SELECT * FROM news WHERE N_ID = ?", ref); break;
				case 4: data = fixture(row("SELECT * FROM goal_v WHERE FG_ID = ?", ref)); break;
				default: data = fixture(row("SELECT * FROM fixture_v WHERE Match_ID = ?", ref));
			}
			o.add("DataObject", data);
		}
		return l;
	}

	// ---- pages ----

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	/** The news site's page of an article: site navigation, the article, links to more news. */
	private static String sitePage(JsonObject n) throws SQLException {
		StringBuilder more = new StringBuilder();
		for (JsonObject o : rows("SELECT N_ID, Title FROM news WHERE N_ID <> ? ORDER BY PubDate DESC LIMIT 3", n.get("N_ID").getAsLong()))
			more.append("<li><a href=\"/news/").append(o.get("N_ID").getAsLong()).append("\">").append(esc(str(o, "Title"))).append("</a></li>");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(n, "Title")) + " - Football News</title></head><body>"
				+ "<header><nav><a href=\"/news/\">News</a> | <a href=\"/news/\">Clubs</a> | <a href=\"/news/\">Fixtures</a> | <a href=\"/news/\">Tables</a></nav>"
				+ "<div class=\"advert\">Advertisement</div></header>"
				+ article(n) + "<aside><h2>More news</h2><ul>" + more + "</ul></aside><footer>Football News</footer></body></html>";
	}

	/** An article as the site and the news reader show it. */
	private static String article(JsonObject n) {
		return "<article><h1>" + esc(str(n, "Title")) + "</h1><p class=\"byline\">By " + esc(str(n, "Author")) + ", " + str(n, "PubDate").substring(0, 16) + " UTC</p>"
				+ "<p><b>" + esc(str(n, "Description")) + "</b></p>" + str(n, "StoryHTML") + "</article>";
	}

	private static JsonObject newsAt(String url) throws SQLException {
		if (url == null) return null;
		JsonObject n = row("SELECT * FROM news WHERE Link = ?", url.trim());
		Matcher m = NEWS_PATH.matcher(url.trim());
		return n != null || !m.matches() ? n : row("SELECT * FROM news WHERE N_ID = ?", Long.parseLong(m.group(1)));
	}

	static Object newsPage(Req q) throws SQLException {
		JsonObject n = newsAt(q.path);
		return n == null ? Reply.html(404, "<html><body><p>No such article.</p></body></html>") : Reply.html(200, sitePage(n));
	}

	/** The news reader: the article of the page at url, without the site around it. */
	static Object readable(Req q) throws SQLException {
		JsonObject n = newsAt(q.str("url"));
		if (n == null) return Reply.html(404, "<html><body><p>The page at " + esc(q.text("url")) + " could not be read.</p></body></html>");
		return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(str(n, "Title")) + "</title><style>body{font-family:serif;margin:1em;line-height:1.5}h1{font-size:1.4em}</style></head><body>"
				+ article(n) + "</body></html>");
	}

	/** The facts tab's formation page (facts_formation_opta_address): both sides' first eleven on a pitch width pixels wide. */
	static Object formation(Req q) throws SQLException {
		JsonObject m = row("SELECT * FROM fixture_v WHERE Match_ID = ?", q.num("matchId", 0));
		if (m == null) return Reply.html(404, "<html><body><p>No such match.</p></body></html>");
		int w;
		try {
			w = (int) Math.max(120, Math.min(2000, Double.parseDouble(q.text("width").trim())));
		} catch (NumberFormatException e) {
			w = 300;
		}
		StringBuilder dots = new StringBuilder();
		String[] lines = {"Goalkeeper", "Defender", "Midfielder", "Forward"};
		int[] depth = {5, 15, 30, 42};
		for (String side : new String[] {"HomeTeam", "AwayTeam"}) {
			int team = m.get(side).getAsInt();
			Object color = value("SELECT i.Color FROM team t JOIN image i ON i.Name = t.TeamCrest WHERE t.T_ID = ?", team);
			List<JsonObject> xi = rows("SELECT * FROM player WHERE T_ID = ? ORDER BY ShirtNumber LIMIT 11", team);
			for (int l = 0; l < lines.length; l++) {
				List<JsonObject> line = new ArrayList<>();
				for (JsonObject p : xi) if (str(p, "Position").equals(lines[l])) line.add(p);
				for (int i = 0; i < line.size(); i++) {
					int x = side.equals("HomeTeam") ? depth[l] : 100 - depth[l], y = (i + 1) * 100 / (line.size() + 1);
					dots.append("<div class=\"p\" style=\"left:").append(x).append("%;top:").append(y).append("%\"><b style=\"background:")
							.append(color == null ? "#333" : color).append("\">").append(str(line.get(i), "ShirtNumber")).append("</b>")
							.append(esc(str(line.get(i), "Lastname"))).append("</div>");
				}
			}
		}
		return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>body{margin:0;font:11px sans-serif}"
				+ "h1{font-size:13px;margin:4px}.pitch{position:relative;width:" + w + "px;height:" + w * 13 / 20 + "px;background:#2E7D32}"
				+ ".p{position:absolute;transform:translate(-50%,-50%);text-align:center;color:#fff}"
				+ ".p b{display:block;width:18px;height:18px;line-height:18px;border-radius:9px;margin:auto;border:1px solid #fff}</style></head><body>"
				+ "<h1>" + esc(str(m, "homeTeamName")) + " v " + esc(str(m, "awayTeamName")) + "</h1><div class=\"pitch\">" + dots + "</div></body></html>");
	}

	static Object portalPage(Req q) throws SQLException {
		JsonObject p = row("SELECT * FROM page WHERE Path = ?", q.path.toLowerCase(Locale.ROOT));
		if (p == null) return Reply.html(404, "<html><body><p>Not found.</p></body></html>");
		return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(p, "Title")) + "</title></head><body><h1>"
				+ esc(str(p, "Title")) + "</h1>" + str(p, "Body") + "</body></html>");
	}
}
