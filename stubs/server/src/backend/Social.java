package backend;

import static backend.Server.count;
import static backend.Server.exec;
import static backend.Server.insert;
import static backend.Server.obj;
import static backend.Server.page;
import static backend.Server.row;
import static backend.Server.rows;
import static backend.Server.service;
import static backend.Server.tick;
import static backend.Server.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Server.Fail;
import backend.Server.Reply;
import backend.Server.Req;

/** Stand-in for the web service's chat, friends, prediction game ("Beat the Boss") and album methods. */
final class Social {

	/** Chat messages as the caller (first parameter) sees them. */
	private static final String CHAT = "SELECT c.*, CASE WHEN c.U_ID = ? THEN TRUE ELSE FALSE END AS MyChat, FALSE AS isRead FROM chat_v c";
	static final String PRE_MATCH = "(SELECT Val FROM label WHERE Name = 'pre_match')", FULL_TIME = "(SELECT Val FROM label WHERE Name = 'full_time')";
	/** The prediction game's competition and its season (setting btb_competition), read once the seed has loaded. */
	static int[] game;

	static void register() throws SQLException {
		int comp = Integer.parseInt((String) value("SELECT Val FROM setting WHERE Name = 'btb_competition'"));
		game = new int[] {comp, (Integer) value("SELECT Season_ID FROM competition WHERE Competition_ID = ?", comp)};
		service("GetChatTopLevelChats", q -> page(q, CHAT + " WHERE c.R_C_ID = 0", "LastComment DESC, C_ID ASC", me(q)));
		service("GetChatConversation", q -> page(q, CHAT + " WHERE c.R_C_ID = ?", "CommentDate ASC, C_ID ASC", me(q), q.num("C_ID", 0)));
		service("PostChatMessageAndroid", q -> {
			post(q, false, 0);
			int parent = q.num("R_C_ID", 0);
			return page(q, CHAT + " WHERE c.R_C_ID = ?", parent == 0 ? "LastComment DESC, C_ID ASC" : "CommentDate ASC, C_ID ASC", q.user(), parent);
		});
		service("PostChatMessageReturnCID", Social::postReturnId);
		Server.page("PostToMeChatImage", Social::chatImage);

		service("SearchFAUsers", q -> {
			String s = "%" + q.text("SearchString").trim().toLowerCase(Locale.ROOT).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			return Accounts.publicUsers(page(q, Accounts.PUBLIC_USER + " WHERE u.U_ID <> ? AND (LOWER(u.Username) LIKE ? ESCAPE '\\' "
					+ "OR LOWER(u.Firstname || ' ' || u.Lastname) LIKE ? ESCAPE '\\' OR LOWER(u.Email) = ?)", "Username ASC",
					q.user(), s, s, q.text("SearchString").trim().toLowerCase(Locale.ROOT)));
		});
		service("GetFriendsMin", q -> page(q, "SELECT * FROM friend_v WHERE U_ID = ? OR F_U_ID = ?", "CreateDate DESC, UF_ID ASC", q.user(), q.user()));
		service("MakeFriendRequest", Social::makeFriendRequest);
		service("AcceptFriendRequest", q -> {
			int me = q.user(), uf = q.num("UF_ID", 0);
			if (exec("UPDATE friendship SET Status = 'A' WHERE UF_ID = ? AND F_U_ID = ? AND Status = 'P'", uf, me) == 0
					&& count("SELECT COUNT(*) FROM friendship WHERE UF_ID = ? AND F_U_ID = ? AND Status = 'A'", uf, me) == 0)
				throw new Fail(404, "No such friend request");
			return rows("SELECT * FROM friend_v WHERE (U_ID = ? OR F_U_ID = ?) AND Status = 'A' ORDER BY UF_ID", me, me);
		});
		service("RegisterInvitedPhoneNumbers", q -> invite(q, "phone", q.text("PhoneNumbers"), null, 0, 0));
		service("RegisterInvitedEmails", q -> invite(q, "email", q.text("EmailAddresses"), q.str("StickerName"), q.num("Team_Id", 0), q.num("Comp_Id", 0)));
		service("GetFriendRecommendations", q -> Accounts.publicUsers(recommendations(q.user())));
		Server.page("PostToMeContacts", Social::contacts);

		service("BTB_GetCompetitionForWeek", q -> week(q, q.num("weekNumber", 0)));
		service("BTB_SubmitEntries", Social::submit);
		service("BTB_GetLeaderboard", Social::leaderboard);

		service("GetUserAlbum", Social::album);
	}

	private static int me(Req q) throws SQLException {
		Integer me = q.caller();
		return me == null ? 0 : me;
	}

	// ---- chat ----

	static JsonObject chat(long id, Integer me) throws SQLException {
		return row(CHAT + " WHERE c.C_ID = ?", me == null ? 0 : me, id);
	}

	/** Stores the caller's message (a reply when R_C_ID names a chat); answers its id. */
	private static int post(Req q, boolean image, int orientation) throws SQLException {
		int me = q.user(), parent = q.num("R_C_ID", 0);
		if (parent > 0 && count("SELECT COUNT(*) FROM chat WHERE C_ID = ? AND R_C_ID = 0", parent) == 0) throw new Fail(404, "No such chat");
		java.time.LocalDateTime now = tick();
		int id = insert("INSERT INTO chat(U_ID, F_U_ID, Match_ID, R_C_ID, Comment, CommentDate, LastComment, AttachedImage, ImageOrientation) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				me, q.num("F_U_ID", 0), q.num("Match_ID", 0), parent, q.text("Comment"), now, now, image, orientation);
		if (parent > 0) exec("UPDATE chat SET CommentCount = CommentCount + 1, LastComment = ? WHERE C_ID = ?", now, parent);
		return id;
	}

	/** Posts a message; answers its id and the first page of its list, the new message first. */
	private static Object postReturnId(Req q) throws SQLException {
		int id = post(q, q.flag("AttachedImage"), q.num("ImageOrientation", 0));
		int me = q.user(), size = Math.max(1, q.num("PageSize", 10));
		List<JsonObject> chats = page(q, CHAT + " WHERE c.R_C_ID = ?", "LastComment DESC, C_ID ASC", me, q.num("R_C_ID", 0));
		chats.removeIf(c -> c.get("C_ID").getAsInt() == id);
		chats.add(0, chat(id, me));
		while (chats.size() > size) chats.remove(chats.size() - 1);
		return obj("CID", id, "Chats", Server.array(chats));
	}

	/** The photo of a chat message (the caller's), from the multipart part chatImage. */
	private static Object chatImage(Req q) throws Exception {
		int me = q.user(), id = q.num("C_ID", 0);
		if (count("SELECT COUNT(*) FROM chat WHERE C_ID = ? AND U_ID = ?", id, me) == 0) throw new Fail(404, "No such chat of this user");
		byte[] data = Server.part(q, "chatImage").data;
		if (Images.read(data) == null) throw new Fail(400, "Not an image");
		exec("MERGE INTO chat_image(C_ID, Orient, Data) KEY(C_ID) VALUES (?, ?, ?)", id, q.num("Orient", 0), data);
		exec("UPDATE chat SET AttachedImage = TRUE, ImageOrientation = ? WHERE C_ID = ?", q.num("Orient", 0), id);
		return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
	}

	// ---- friends ----

	private static Object makeFriendRequest(Req q) throws SQLException {
		int me = q.user(), other = q.num("F_U_ID", 0);
		if (other == me || count("SELECT COUNT(*) FROM users WHERE U_ID = ?", other) == 0) throw new Fail(404, "No such user");
		Object id = value("SELECT UF_ID FROM friendship WHERE U_ID = ? AND F_U_ID = ? OR U_ID = ? AND F_U_ID = ?", me, other, other, me);
		if (id == null) id = insert("INSERT INTO friendship(U_ID, F_U_ID, Status, CreateDate) VALUES (?, ?, 'P', ?)", me, other, tick());
		return row("SELECT * FROM friend_v WHERE UF_ID = ?", id);
	}

	/** Records invitations to the comma-separated addresses; answers all the caller's invitations (as Friend, Status I). */
	private static Object invite(Req q, String kind, String addresses, String sticker, int team, int comp) throws SQLException {
		int me = q.user();
		for (String a : addresses.split(",")) {
			if (!a.trim().isEmpty()) invitation(me, kind, a.trim(), sticker, team, comp);
		}
		return rows("SELECT i.INV_ID AS UF_ID, i.U_ID, COALESCE(u.U_ID, 0) AS F_U_ID, 'I' AS Status, i.CreateDate, i.StickerName AS S_Stickername, "
				+ "u.Firstname AS F_Firstname, u.Lastname AS F_Lastname, u.Username AS F_Username, u.StickerName AS F_Stickername "
				+ "FROM invitation i LEFT JOIN users u ON i.Kind <> 'phone' AND LOWER(u.Email) = LOWER(i.Address) "
				+ "OR i.Kind = 'phone' AND REGEXP_REPLACE(u.Mobile, '[^0-9]', '') = REGEXP_REPLACE(i.Address, '[^0-9]', '') "
				+ "WHERE i.U_ID = ? ORDER BY i.INV_ID DESC", me);
	}

	/** Records an invitation from the caller to one address. */
	static void invitation(int me, String kind, String address, String sticker, int team, int comp) throws SQLException {
		exec("INSERT INTO invitation(U_ID, Kind, Address, StickerName, Team_Id, Comp_Id, CreateDate) VALUES (?, ?, ?, ?, ?, ?, ?)", me, kind, address, sticker, team, comp, tick());
	}

	/** Users with a team the caller has no friendship with; those in the caller's address book, friends of friends and fans of the same team first. */
	static List<JsonObject> recommendations(int me) throws SQLException {
		return rows(Accounts.PUBLIC_USER
				+ " WHERE u.U_ID <> ? AND u.T_ID > 0 AND NOT EXISTS (SELECT 1 FROM friendship f WHERE f.U_ID = ? AND f.F_U_ID = u.U_ID OR f.F_U_ID = ? AND f.U_ID = u.U_ID) "
				+ "ORDER BY ((SELECT COUNT(*) FROM contact c WHERE c.U_ID = ? AND (LOWER(c.Address) = LOWER(u.Email) OR c.Address = REGEXP_REPLACE(u.Mobile, '[^0-9]', ''))) * 4 "
				+ "+ (SELECT COUNT(*) FROM buddy_v x JOIN buddy_v y ON y.U_ID = x.Friend_ID WHERE x.U_ID = ? AND y.Friend_ID = u.U_ID) * 2 "
				+ "+ CASE WHEN u.T_ID = (SELECT T_ID FROM users WHERE U_ID = ?) THEN 1 ELSE 0 END) DESC, u.U_ID LIMIT 20", me, me, me, me, me, me);
	}

	/** An uploaded address book (a JSON array): its e-mail addresses and phone numbers are kept for recommendations. */
	private static Object contacts(Req q) throws SQLException {
		int me = q.user();
		JsonElement json;
		try {
			json = JsonParser.parseString(new String(Server.part(q, "userfile").data, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new Fail(400, "Not JSON");
		}
		addresses(json, me);
		return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static void addresses(JsonElement e, int me) throws SQLException {
		if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) addresses(x, me);
		else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) addresses(x.getValue(), me);
		else if (e.isJsonPrimitive()) {
			String s = e.getAsString().trim(), digits = s.replaceAll("[^0-9]", "");
			String a = s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? s.toLowerCase(Locale.ROOT) : s.matches("[0-9+()\\-. ]{7,}") && digits.length() >= 7 ? digits : null;
			if (a != null) exec("MERGE INTO contact(U_ID, Address) KEY(U_ID, Address) VALUES (?, ?)", me, a);
		}
	}

	// ---- prediction game: a "week" is a round of the game's competition ----

	/** The round open for predictions (none of its matches started), or null. */
	private static Integer openRound(int[] g) throws SQLException {
		return (Integer) value("SELECT MIN(RoundNumber) FROM (SELECT RoundNumber FROM fixture WHERE Competition_ID = ? AND Season_ID = ? GROUP BY RoundNumber "
				+ "HAVING COUNT(CASE WHEN Period <> " + PRE_MATCH + " OR Match_Date <= ? THEN 1 END) = 0)", g[0], g[1], Server.now());
	}

	/** The last round whose matches are all over, or null. */
	private static Integer lastRound(int[] g) throws SQLException {
		return (Integer) value("SELECT MAX(RoundNumber) FROM (SELECT RoundNumber FROM fixture WHERE Competition_ID = ? AND Season_ID = ? GROUP BY RoundNumber "
				+ "HAVING COUNT(CASE WHEN Period <> " + FULL_TIME + " THEN 1 END) = 0)", g[0], g[1]);
	}

	/** The round of weekNumber: 0 the open one (and later ones), -1 the last one played (and earlier ones). */
	private static int round(int[] g, int week) throws SQLException {
		Integer open = openRound(g), last = lastRound(g);
		if (week >= 0) return (open != null ? open : (last != null ? last : 0) + 1) + week;
		return (last != null ? last : 0) + week + 1;
	}

	private static Object week(Req q, int week) throws SQLException {
		int me = q.user();
		int[] g = game;
		List<JsonObject> l = page(q, "SELECT f.Match_ID, f.HomeTeam AS HomeTeamId, f.AwayTeam AS AwayTeamId, f.homeTeamName AS HomeTeam, f.awayTeamName AS AwayTeam, "
				+ "f.Match_Date, CASE WHEN f.Period = " + PRE_MATCH + " AND f.Match_Date > ? THEN FALSE ELSE TRUE END AS Closed, COALESCE(p.Points, 0) AS Points, "
				+ "COALESCE(p.HomeScore, -1) AS MyHomeScore, COALESCE(p.AwayScore, -1) AS MyAwayScore "
				+ "FROM fixture_v f LEFT JOIN prediction_v p ON p.Match_ID = f.Match_ID AND p.U_ID = ? "
				+ "WHERE f.Competition_ID = ? AND f.Season_ID = ? AND f.RoundNumber = ?", "Match_Date ASC, Match_ID ASC", Server.now(), me, g[0], g[1], round(g, week));
		for (JsonObject o : l) {
			o.add("MyEntry", obj("HomeScore", o.remove("MyHomeScore"), "AwayScore", o.remove("MyAwayScore")));
			o.add("FriendEntries", Server.array(rows("SELECT u.U_ID, u.Username, u.StickerName, p.HomeScore, p.AwayScore FROM prediction p "
					+ "JOIN buddy_v b ON b.Friend_ID = p.U_ID AND b.U_ID = ? JOIN users u ON u.U_ID = p.U_ID WHERE p.Match_ID = ? ORDER BY u.Username", me, o.get("Match_ID").getAsLong())));
		}
		return l;
	}

	/** Entries "matchId:home:away:comment" joined by '#'; only matches of the open round that have not started are taken. */
	private static Object submit(Req q) throws SQLException {
		int me = q.user();
		int[] g = game;
		Integer open = openRound(g);
		for (String e : q.text("Entries").split("#")) {
			String[] f = e.split(":", 4);
			if (f.length < 3 || open == null) continue;
			try {
				long match = Long.parseLong(f[0].trim());
				int h = Integer.parseInt(f[1].trim()), a = Integer.parseInt(f[2].trim());
				if (h < 0 || a < 0 || count("SELECT COUNT(*) FROM fixture WHERE Match_ID = ? AND Competition_ID = ? AND Season_ID = ? AND RoundNumber = ? "
						+ "AND Period = " + PRE_MATCH + " AND Match_Date > ?", match, g[0], g[1], open, Server.now()) == 0) continue;
				exec("MERGE INTO prediction(U_ID, Match_ID, HomeScore, AwayScore, Comment, CreateDate) KEY(U_ID, Match_ID) VALUES (?, ?, ?, ?, ?, ?)",
						me, match, h, a, f.length > 3 ? f[3] : "", tick());
			} catch (NumberFormatException ignored) {
			}
		}
		return week(q, 0);
	}

	/** The caller and friends with their points of a round, best first; the first is the boss. Parameters: round, caller. */
	private static final String TABLE = "SELECT x.*, RANK() OVER (ORDER BY x.PointsTotal DESC) AS Position, "
			+ "ROW_NUMBER() OVER (ORDER BY x.PointsTotal DESC, x.Username ASC) = 1 AS isTheBoss FROM ("
			+ "SELECT u.Username, u.U_ID, r.n AS Week_Number, COALESCE(SUM(p.Points), 0) AS PointsTotal, u.StickerName, u.T_ID, t.TeamName "
			+ "FROM (SELECT CAST(? AS INT) AS n, CAST(? AS INT) AS c, CAST(? AS INT) AS s, CAST(? AS INT) AS me) r JOIN users u ON u.U_ID = r.me "
			+ "OR u.U_ID IN (SELECT Friend_ID FROM buddy_v WHERE U_ID = r.me) LEFT JOIN team t ON t.T_ID = u.T_ID "
			+ "LEFT JOIN prediction_v p ON p.U_ID = u.U_ID AND p.Competition_ID = r.c AND p.Season_ID = r.s AND p.RoundNumber = r.n "
			+ "GROUP BY u.U_ID, u.Username, u.StickerName, u.T_ID, t.TeamName, r.n) x";

	/** A table per round played, the last round first. */
	private static Object leaderboard(Req q) throws SQLException {
		int me = q.user();
		int[] g = game;
		Integer last = lastRound(g);
		JsonArray a = new JsonArray();
		for (int r = last == null ? 0 : last; r >= 1; r--)
			a.add(obj("Week_Number", r, "Results", Server.array(page(q, TABLE, "PointsTotal DESC, Username ASC", r, g[0], g[1], me))));
		return a;
	}

	/** The best of the caller and friends in the last round played (the caller when none has been played). */
	static JsonObject boss(int me) throws SQLException {
		int[] g = game;
		Integer last = lastRound(g);
		return row("SELECT * FROM (" + TABLE + ") b WHERE isTheBoss", last == null ? 0 : last, g[0], g[1], me);
	}

	// ---- album ----

	/** The caller's friends grouped by team. */
	private static Object album(Req q) throws SQLException {
		Map<Integer, JsonArray> byTeam = new LinkedHashMap<>();
		for (JsonObject u : rows(Accounts.PUBLIC_USER + " JOIN buddy_v b ON b.Friend_ID = u.U_ID AND b.U_ID = ? ORDER BY COALESCE(t.TeamName, ''), u.Username", q.user()))
			byTeam.computeIfAbsent(u.get("T_ID").getAsInt(), k -> new JsonArray()).add(Accounts.publicUser(u));
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, JsonArray> e : byTeam.entrySet()) {
			JsonObject team = Accounts.team(e.getKey());
			a.add(obj("Team", team != null ? team : obj("T_ID", 0, "TeamName", "Other teams"), "Friends", e.getValue()));
		}
		return a;
	}
}
