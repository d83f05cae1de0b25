package backend;

import static backend.Server.count;
import static backend.Server.exec;
import static backend.Server.insert;
import static backend.Server.obj;
import static backend.Server.row;
import static backend.Server.rows;
import static backend.Server.tick;
import static backend.Server.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import backend.Server.Fail;
import backend.Server.Req;

/** Stand-in for the web service's account methods: log-in, sign-up, the user's profile. */
final class Accounts {

	/** Another user as the app sees them (no e-mail, password or session). */
	static final String PUBLIC_USER = "SELECT u.U_ID, u.Username, u.Firstname, u.Lastname, u.StickerName, u.HasSticker, u.CountryCode, "
			+ "u.T_ID, u.T_ID AS FirstTeamId, t.TeamName FROM users u LEFT JOIN team t ON t.T_ID = u.T_ID";
	private static final Map<Integer, JsonObject> TEAMS = new HashMap<>();

	static void register() {
		Server.service("FAUserLogin", Accounts::login);
		Server.service("FAUserSignup", Accounts::signup);
		Server.service("LoginRegisterFacebookUser3", Accounts::facebook);
		Server.service("FAForgotPassword", Accounts::forgotPassword);
		Server.service("GetUserAndroid", q -> user(q.user()));
		Server.service("UpdateUserCountryLeagueTeam", Accounts::updateCountryLeagueTeam);
		Server.service("UpdateUserStickerStatus", q -> {
			int id = q.user();
			exec("UPDATE users SET stickerCreationShown = ? WHERE U_ID = ?", q.flag("StickerCreationShown"), id);
			return user(id);
		});
		Server.service("UpdateUserAndroid", Accounts::update);
		Server.service("UpdateUserTeam", Accounts::updateTeam);
		Server.service("PostNotificationTokenDevice", q -> {
			exec("UPDATE users SET DeviceToken = ?, DeviceType = ? WHERE U_ID = ?", q.str("token"), q.num("deviceType", 0), q.user());
			return new JsonObject();
		});
	}

	private static JsonObject status(int value, String message) {
		return obj("statusValue", value, "statusMessage", message);
	}

	private static Object login(Req q) throws SQLException {
		String fb = q.text("FacebookId").trim();
		Object id = fb.isEmpty()
				? value("SELECT U_ID FROM users WHERE LOWER(Email) = LOWER(?) AND Password = RAWTOHEX(HASH('SHA-256', ?))", q.text("Email").trim(), q.text("Password"))
				: value("SELECT U_ID FROM users WHERE FacebookId = ?", fb);
		if (id == null) return status(-1, fb.isEmpty() ? "The e-mail address or the password is wrong." : "No account is linked to this Facebook user yet.");
		exec("UPDATE users SET LoginCount = LoginCount + 1, LastLogin = ?, Language = COALESCE(?, Language), Locale = COALESCE(?, Locale) WHERE U_ID = ?",
				tick(), q.str("language"), q.str("locale"), id);
		return user((Integer) id);
	}

	private static Object signup(Req q) throws SQLException {
		String email = q.text("Email").trim(), fbEmail = q.text("FacebookEmail").trim(), fbId = q.text("FacebookId").trim();
		String mail = email.isEmpty() ? fbEmail : email;
		if (fbId.isEmpty() && (email.isEmpty() || q.text("Password").isEmpty()))
			return status(-1, "Please enter your e-mail address and a password.");
		if (!mail.isEmpty() && count("SELECT COUNT(*) FROM users WHERE LOWER(Email) = LOWER(?)", mail) > 0
				|| !fbId.isEmpty() && count("SELECT COUNT(*) FROM users WHERE FacebookId = ?", fbId) > 0)
			return status(1, "An account with this e-mail address exists already.");
		String first = q.text("Firstname").trim(), last = q.text("Lastname").trim();
		String name = (first + " " + last).trim();
		int id = insert("INSERT INTO users(U_GUID, Username, Password, Firstname, Lastname, Gender, DOB, Email, CountryCode, Mobile, LoginCount, "
						+ "LastLogin, CreateDate, Language, Locale, lang_id, FacebookId, FacebookToken, FacebookEmail) "
						+ "VALUES (?, ?, CASE WHEN ? = '' THEN NULL ELSE RAWTOHEX(HASH('SHA-256', ?)) END, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?, ?, ?, ?)",
				UUID.randomUUID().toString(), name.isEmpty() ? mail.replaceAll("@.*", "") : name, q.text("Password"), q.text("Password"), first, last,
				q.str("Gender"), Server.parseDate(q.str("DOB")), mail.isEmpty() ? null : mail, country(q.str("Locale")), q.str("Mobile"), tick(), tick(),
				q.str("Language"), q.str("Locale"), language(q.str("Language")), fbId.isEmpty() ? null : fbId, q.str("FacebookToken"),
				fbEmail.isEmpty() ? null : fbEmail);
		return user(id);
	}

	/** Logs a Facebook user in by e-mail (or Facebook user name), creating the account the first time. */
	private static Object facebook(Req q) throws SQLException {
		String email = q.text("Email").trim(), fbName = q.text("FacebookUsername").trim();
		Object id = value("SELECT U_ID FROM users WHERE ? <> '' AND LOWER(Email) = LOWER(?) OR ? <> '' AND FacebookUsername = ?", email, email, fbName, fbName);
		if (id == null) {
			String first = q.text("Firstname").trim(), last = q.text("Lastname").trim();
			id = insert("INSERT INTO users(U_GUID, Username, Password, Firstname, Lastname, Clue, Gender, DOB, Email, CountryCode, Mobile, CreateDate, "
							+ "Language, Locale, lang_id, FacebookUsername, Spare1, Spare2, Spare3) "
							+ "VALUES (?, ?, CASE WHEN ? = '' THEN NULL ELSE RAWTOHEX(HASH('SHA-256', ?)) END, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					UUID.randomUUID().toString(), q.text("Username").trim().isEmpty() ? (first + " " + last).trim() : q.text("Username").trim(), q.text("Password"),
					q.text("Password"), first, last, q.str("Clue"), q.str("Gender"), Server.parseDate(q.str("DOB")), email.isEmpty() ? null : email,
					country(q.str("CountryCode") != null ? q.str("CountryCode") : q.str("Locale")), q.str("Mobile"), tick(), q.str("Language"),
					q.str("Locale"), language(q.str("Language")), fbName.isEmpty() ? null : fbName, q.str("Spare1"), q.str("Spare2"), q.str("Spare3"));
		}
		exec("UPDATE users SET LoginCount = LoginCount + 1, LastLogin = ?, FacebookToken = COALESCE(?, FacebookToken), DeviceToken = COALESCE(?, DeviceToken) WHERE U_ID = ?",
				tick(), q.str("FacebookToken"), q.str("DeviceToken"), id);
		return user((Integer) id);
	}

	private static Object forgotPassword(Req q) throws SQLException {
		JsonObject u = row("SELECT Email, Firstname, Clue FROM users WHERE LOWER(Email) = LOWER(?)", q.text("email").trim());
		if (u == null) throw new Fail(404, "No account uses this e-mail address.");
		String clue = u.has("Clue") ? " Your password clue: " + u.get("Clue").getAsString() + "." : "";
		exec("INSERT INTO mail(Address, Subject, Body, CreateDate) VALUES (?, ?, ?, ?)", u.get("Email").getAsString(), "Your password",
				"Hello " + (u.has("Firstname") ? u.get("Firstname").getAsString() : "") + ", follow the link in this mail to choose a new password." + clue, tick());
		return "A mail has been sent to " + u.get("Email").getAsString() + ".";
	}

	private static Object updateCountryLeagueTeam(Req q) throws SQLException {
		int id = q.user(), team = q.num("T_ID", 0), comp = q.num("C_ID", 0);
		String cc = q.str("Country_Code");
		if (team > 0 && count("SELECT COUNT(*) FROM team WHERE T_ID = ?", team) > 0) {
			exec("UPDATE users SET T_ID = ? WHERE U_ID = ?", team, id);
			exec("MERGE INTO user_team(U_ID, T_ID) KEY(U_ID, T_ID) VALUES (?, ?)", id, team);
		}
		if (comp > 0 && count("SELECT COUNT(*) FROM competition WHERE Competition_ID = ?", comp) > 0) exec("UPDATE users SET C_ID = ? WHERE U_ID = ?", comp, id);
		if (cc != null && count("SELECT COUNT(*) FROM country WHERE CountryCode = ?", cc.toUpperCase(Locale.ROOT)) > 0)
			exec("UPDATE users SET CountryCode = ? WHERE U_ID = ?", cc.toUpperCase(Locale.ROOT), id);
		return user(id);
	}

	private static Object update(Req q) throws SQLException {
		int id = q.user();
		for (String f : new String[] {"CountryCode", "Firstname", "Lastname", "Clue", "Gender", "Email", "Mobile", "DeviceToken", "FacebookUsername", "Spare1", "Spare2", "Spare3"}) {
			if (q.str(f) != null) exec("UPDATE users SET " + f + " = ? WHERE U_ID = ?", f.equals("CountryCode") ? country(q.str(f)) : q.str(f), id);
		}
		if (!q.text("Password").isEmpty()) exec("UPDATE users SET Password = RAWTOHEX(HASH('SHA-256', ?)) WHERE U_ID = ?", q.text("Password"), id);
		java.time.LocalDateTime dob = Server.parseDate(q.str("DOB"));
		if (dob != null) exec("UPDATE users SET DOB = ? WHERE U_ID = ?", dob, id);
		if (q.str("HasSticker") != null) exec("UPDATE users SET HasSticker = ? WHERE U_ID = ?", q.flag("HasSticker"), id);
		if (q.str("Academy") != null) exec("UPDATE users SET Academy = ? WHERE U_ID = ?", q.flag("Academy"), id);
		return user(id);
	}

	/** Follows (Follow true) or unfollows T_ID and the comma-separated team ids of AddDeleteList; answers the followed teams. */
	private static Object updateTeam(Req q) throws SQLException {
		int id = q.user();
		boolean follow = q.flag("Follow");
		for (String t : (q.text("T_ID") + "," + q.text("AddDeleteList")).split(",")) {
			int team;
			try {
				team = Integer.parseInt(t.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (!follow) exec("DELETE FROM user_team WHERE U_ID = ? AND T_ID = ?", id, team);
			else if (count("SELECT COUNT(*) FROM team WHERE T_ID = ?", team) > 0) exec("MERGE INTO user_team(U_ID, T_ID) KEY(U_ID, T_ID) VALUES (?, ?)", id, team);
		}
		return Server.page(q, "SELECT t.*, t.T_ID AS id FROM user_team ut JOIN team t ON t.T_ID = ut.T_ID WHERE ut.U_ID = ?", "TeamName ASC", id);
	}

	/** The app's country codes: EN for Great Britain, else the locale's country when the service knows it, else EN. */
	private static String country(String locale) throws SQLException {
		String c = locale == null ? "" : locale.replaceAll(".*[_-]", "").toUpperCase(Locale.ROOT);
		if (c.equals("GB") || c.equals("UK")) c = "EN";
		return count("SELECT COUNT(*) FROM country WHERE CountryCode = ?", c) > 0 ? c : "EN";
	}

	private static String language(String l) {
		return l == null || l.isEmpty() ? "en" : l.toLowerCase(Locale.ROOT);
	}

	static JsonObject team(int id) throws SQLException {
		if (!TEAMS.containsKey(id)) TEAMS.put(id, row("SELECT t.*, t.T_ID AS id FROM team t WHERE t.T_ID = ?", id));
		return TEAMS.get(id);
	}

	/** A user (a PUBLIC_USER row, or the caller's own) with the team objects the app reads. */
	static JsonObject publicUser(JsonObject u) throws SQLException {
		JsonObject t = team(u.get("T_ID").getAsInt());
		if (t != null) {
			u.add("firstTeam", t);
			u.add("TeamsInfo", t);
		}
		return u;
	}

	static JsonArray publicUsers(Iterable<JsonObject> l) throws SQLException {
		JsonArray a = new JsonArray();
		for (JsonObject u : l) a.add(publicUser(u));
		return a;
	}

	/** The caller's own user, with teams, selections, friend counts and the boss of the prediction game. */
	static JsonObject user(int id) throws SQLException {
		JsonObject u = row("SELECT u.*, u.T_ID AS FirstTeamId, t.TeamName, i.TeamName AS IntlTeam, 0 AS statusValue, '' AS statusMessage "
				+ "FROM users u LEFT JOIN team t ON t.T_ID = u.T_ID LEFT JOIN team i ON i.T_ID = u.IntlTeamId WHERE u.U_ID = ?", id);
		if (u == null) throw new Fail(404, "No such user");
		JsonElement comp = u.remove("C_ID");
		for (String k : new String[] {"Password", "FacebookToken", "FacebookId", "FacebookEmail"}) u.remove(k);
		publicUser(u);
		JsonArray comps = new JsonArray();
		int n = 0;
		for (JsonObject c : rows("SELECT * FROM competition WHERE Competition_ID = (SELECT C_ID FROM users WHERE U_ID = ?) "
				+ "OR Competition_ID IN (SELECT t.Competition_ID FROM user_team ut JOIN team t ON t.T_ID = ut.T_ID WHERE ut.U_ID = ?) ORDER BY Competition_ID", id, id))
			comps.add(obj("UC_ID", ++n, "U_ID", id, "C_ID", c.get("Competition_ID"), "Follow", 1, "Competition", c));
		u.add("selectedComps", comps);
		JsonArray countries = new JsonArray();
		countries.add(obj("UC_ID", 1, "U_ID", id, "C_ID", comp, "Follow", 1, "CountryCode", u.get("CountryCode")));
		u.add("selectedCountries", countries);
		u.addProperty("FriendCount", count("SELECT COUNT(*) FROM buddy_v WHERE U_ID = ?", id));
		u.addProperty("friendRequestCount", count("SELECT COUNT(*) FROM friendship WHERE F_U_ID = ? AND Status = 'P'", id));
		u.addProperty("friendRecommendationCount", Social.recommendations(id).size());
		u.add("boss", Social.boss(id));
		return u;
	}
}
