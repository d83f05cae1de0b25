package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web service (https://ws.app-backend.example/wservices28: the
 * famServices.asmx methods and the .aspx upload and image pages), for the news reader at
 * www.readability.com (/m?url=) and for the portal's pages. Its state is an in-memory H2 database
 * built from schema.sql and seed.sql. Listens on HTTP port 80 and HTTPS port 443 (key store made at
 * build time). Start: {@link #ensureStarted()} (tests, via {@link StartServer}) or {@link #main}.
 */
public final class Server {

	interface Handler {
		Object handle(Req q) throws Exception;
	}

	/** An error answer: the HTTP status and a JSON string message. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A non-JSON answer (images, HTML, text). */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply html(int status, String html) {
			return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/** famServices.asmx methods and .aspx pages, by lower-case name. */
	private static final Map<String, Handler> SERVICES = new HashMap<>(), PAGES = new HashMap<>();
	private static final Pattern ASMX = Pattern.compile(".*/famservices\\.asmx/(\\w+)/?");
	private static final Pattern ASPX = Pattern.compile(".*/(\\w+)\\.aspx");
	private static final Object LOCK = new Object();
	private static boolean started;
	private static Connection db;
	private static LocalDateTime lastTick = LocalDateTime.MIN;

	public static void main(String[] args) throws Exception {
		synchronized (Server.class) {
			started = true;
			start();
		}
		System.out.println("backend: started");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; a port already taken (by an earlier start) is only reported. */
	public static synchronized void ensureStarted() {
		if (started) return;
		started = true;
		try {
			start();
		} catch (Exception e) {
			System.err.println("backend: not started: " + e);
			e.printStackTrace();
		}
	}

	private static void start() throws Exception {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		File dir = new File(System.getProperty("backend.dir", "stubs/server"));
		db = new org.h2.Driver().connect("jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;TIME ZONE=UTC", new Properties());
		try (Statement s = db.createStatement()) {
			for (String f : new String[] {"schema.sql", "seed.sql"})
				s.execute("RUNSCRIPT FROM '" + new File(dir, f).getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
		}
		Images.drawMissing();
		Accounts.register();
		Content.register();
		Social.register();
		Images.register();

		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		String bind = "127.0.0.1";
		int http = Integer.getInteger("backend.httpPort", 80), https = Integer.getInteger("backend.httpsPort", 443);
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(bind, http), 0);
			s.createContext("/", Server::serve);
			s.setExecutor(pool);
			s.start();
		} catch (BindException e) {
			System.err.println("backend: port " + http + " is taken already (an earlier start?)");
		}
		File ks = new File(System.getProperty("backend.keystore", "target/server/server.p12"));
		if (!ks.isFile()) {
			System.err.println("backend: no key store at " + ks + ": HTTPS not started (it is made by the build: mvn test-compile)");
			return;
		}
		char[] pass = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		try {
			HttpsServer s = HttpsServer.create(new InetSocketAddress(bind, https), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", Server::serve);
			s.setExecutor(pool);
			s.start();
		} catch (BindException e) {
			System.err.println("backend: port " + https + " is taken already (an earlier start?)");
		}
	}

	static void service(String name, Handler h) {
		SERVICES.put(name.toLowerCase(Locale.ROOT), h);
	}

	static void page(String name, Handler h) {
		PAGES.put(name.toLowerCase(Locale.ROOT), h);
	}

	private static void serve(HttpExchange ex) {
		Reply reply;
		try {
			Req q = new Req(ex);
			Object o;
			synchronized (LOCK) {
				o = route(q);
			}
			reply = o instanceof Reply ? (Reply) o : json(200, o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o));
		} catch (Fail f) {
			reply = json(f.status, new JsonPrimitive(f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(500, new JsonPrimitive(String.valueOf(e)));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (IOException ignored) {
		} finally {
			ex.close();
		}
	}

	private static Reply json(int status, JsonElement e) {
		return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	private static Object route(Req q) throws Exception {
		String path = q.path.toLowerCase(Locale.ROOT);
		Matcher m = ASMX.matcher(path);
		if (m.matches()) {
			Handler h = SERVICES.get(m.group(1));
			if (h == null) throw new Fail(404, "Unknown method " + m.group(1));
			return h.handle(q);
		}
		m = ASPX.matcher(path);
		if (m.matches() && PAGES.containsKey(m.group(1))) return PAGES.get(m.group(1)).handle(q);
		if (path.equals("/m")) return Content.readable(q);
		if (path.startsWith("/news/")) return Content.newsPage(q);
		if (path.startsWith("/assets/stickers/")) return Images.asset(q);
		return Content.portalPage(q);
	}

	// ---- database ----

	static LocalDateTime now() {
		return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
	}

	/** The time of a write: now, but always later than the previous write (keeps paging orders strict). */
	static LocalDateTime tick() {
		LocalDateTime t = now();
		if (!t.isAfter(lastTick)) t = lastTick.plus(1, ChronoUnit.MILLIS);
		return lastTick = t;
	}

	private static PreparedStatement prepare(String sql, Object[] p, boolean keys) throws SQLException {
		PreparedStatement s = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
		for (int i = 0; i < p.length; i++) {
			if (p[i] instanceof byte[]) s.setBytes(i + 1, (byte[]) p[i]);
			else s.setObject(i + 1, p[i]);
		}
		return s;
	}

	static List<JsonObject> rows(String sql, Object... p) throws SQLException {
		List<JsonObject> l = new ArrayList<>();
		try (PreparedStatement s = prepare(sql, p, false); ResultSet rs = s.executeQuery()) {
			while (rs.next()) l.add(toJson(rs));
		}
		return l;
	}

	static JsonObject row(String sql, Object... p) throws SQLException {
		List<JsonObject> l = rows(sql, p);
		return l.isEmpty() ? null : l.get(0);
	}

	static Object value(String sql, Object... p) throws SQLException {
		try (PreparedStatement s = prepare(sql, p, false); ResultSet rs = s.executeQuery()) {
			if (!rs.next()) return null;
			return rs.getMetaData().getColumnType(1) == Types.TIMESTAMP ? rs.getObject(1, LocalDateTime.class) : rs.getObject(1);
		}
	}

	static long count(String sql, Object... p) throws SQLException {
		Object v = value(sql, p);
		return v == null ? 0 : ((Number) v).longValue();
	}

	static byte[] bytes(String sql, Object... p) throws SQLException {
		try (PreparedStatement s = prepare(sql, p, false); ResultSet rs = s.executeQuery()) {
			return rs.next() ? rs.getBytes(1) : null;
		}
	}

	static int exec(String sql, Object... p) throws SQLException {
		try (PreparedStatement s = prepare(sql, p, false)) {
			return s.executeUpdate();
		}
	}

	static int insert(String sql, Object... p) throws SQLException {
		try (PreparedStatement s = prepare(sql, p, true)) {
			s.executeUpdate();
			try (ResultSet k = s.getGeneratedKeys()) {
				k.next();
				return k.getInt(1);
			}
		}
	}

	/** A row as JSON: keys are the column labels, dates UTC text; nulls and binaries are left out. */
	private static JsonObject toJson(ResultSet rs) throws SQLException {
		JsonObject o = new JsonObject();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String k = md.getColumnLabel(i);
			switch (md.getColumnType(i)) {
				case Types.TIMESTAMP:
				case Types.TIMESTAMP_WITH_TIMEZONE:
				case Types.DATE: {
					LocalDateTime t = rs.getObject(i, LocalDateTime.class);
					if (t != null) o.addProperty(k, DATE.format(t));
					break;
				}
				case Types.BOOLEAN:
				case Types.BIT: {
					boolean b = rs.getBoolean(i);
					if (!rs.wasNull()) o.addProperty(k, b);
					break;
				}
				case Types.BLOB:
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					break;
				default: {
					Object v = rs.getObject(i);
					if (v instanceof BigDecimal) v = ((BigDecimal) v).scale() <= 0 ? (Number) ((BigDecimal) v).longValue() : (Number) ((BigDecimal) v).doubleValue();
					if (v instanceof Number) o.addProperty(k, (Number) v);
					else if (v != null) o.addProperty(k, rs.getString(i));
				}
			}
		}
		return o;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	// ---- Filter / SortOrder fragments and keyset paging ----

	private static final Pattern TOKEN = Pattern.compile("\\s+|'(?:[^']|'')*'|[A-Za-z_]\\w*|-?\\d+(?:\\.\\d+)?|<>|!=|<=|>=|[=<>(),]");
	private static final Pattern DATE_LITERAL = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(?: \\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d{1,9})?)?)?");
	private static final List<String> WORDS = Arrays.asList("AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "TRUE", "FALSE");
	/** Filter names that differ from the JSON key of the same value (Live's ItemId). */
	private static final Map<String, String> ALIASES = Map.of("i_id", "itemid");
	/**
	 * "[base AND] [(]c1 op 'v' OR (c1='v' AND id>n)[)]": the client's "after the last item I hold".
	 * The fragments sometimes lack the parentheses around the OR, compare with the wrong column's
	 * value or go the wrong way for their sort; the server takes them as meant: rows after the
	 * anchor row id=n in the sort order.
	 */
	private static final Pattern KEYSET = Pattern.compile("(?is)(?:(.+?)\\s+AND\\s+)?\\(?\\s*(\\w+)\\s*([<>])\\s*'([^']*)'\\s+OR\\s+\\(\\s*(\\w+)\\s*=\\s*'([^']*)'\\s+AND\\s+(\\w+)\\s*>\\s*(-?\\d+)\\s*\\)\\s*\\)?\\s*");
	private static final Map<String, Map<String, String>> COLUMNS = new HashMap<>();

	/** The columns of a query, lower-case name to label. */
	private static Map<String, String> columns(String inner, Object[] p) throws SQLException {
		Map<String, String> c = COLUMNS.get(inner);
		if (c == null) {
			c = new HashMap<>();
			try (PreparedStatement s = prepare("SELECT * FROM (" + inner + ") t WHERE 1 = 0", p, false); ResultSet rs = s.executeQuery()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String l = rs.getMetaData().getColumnLabel(i);
					c.put(l.toLowerCase(Locale.ROOT), l);
				}
			}
			COLUMNS.put(inner, c);
		}
		return c;
	}

	private static String column(Map<String, String> cols, String name) {
		String k = name.toLowerCase(Locale.ROOT);
		String l = cols.get(ALIASES.getOrDefault(k, k));
		if (l == null) throw new Fail(400, "Unknown column " + name);
		return "t.\"" + l + "\"";
	}

	/** A WHERE fragment as SQL over the query's columns; its literals become parameters. */
	private static String where(String f, Map<String, String> cols, List<Object> out) {
		StringBuilder sql = new StringBuilder();
		Matcher m = TOKEN.matcher(f);
		int pos = 0, depth = 0;
		while (pos < f.length()) {
			if (!m.find(pos) || m.start() != pos) throw new Fail(400, "Bad filter near: " + f.substring(pos));
			String t = m.group();
			pos = m.end();
			char c = t.charAt(0);
			if (Character.isWhitespace(c)) sql.append(' ');
			else if (c == '\'') {
				String v = t.substring(1, t.length() - 1).replace("''", "'");
				out.add(DATE_LITERAL.matcher(v).matches() ? LocalDateTime.parse(v.length() == 10 ? v + "T00:00" : v.replace(' ', 'T')) : v);
				sql.append('?');
			} else if (Character.isDigit(c) || c == '-') {
				out.add(new BigDecimal(t));
				sql.append('?');
			} else if (Character.isLetter(c) || c == '_') {
				sql.append(WORDS.contains(t.toUpperCase(Locale.ROOT)) ? t : column(cols, t));
			} else {
				if (c == '(') depth++;
				if (c == ')' && --depth < 0) throw new Fail(400, "Bad filter: " + f);
				sql.append(t.equals("!=") ? "<>" : t);
			}
		}
		if (depth != 0) throw new Fail(400, "Bad filter: " + f);
		return sql.toString();
	}

	/** SortOrder: "col [ASC|DESC], ..." as (label, descending) pairs. */
	private static List<Object[]> sortOrder(String sort, Map<String, String> cols) {
		List<Object[]> l = new ArrayList<>();
		for (String item : sort.split(",")) {
			String[] w = item.trim().split("\\s+");
			if (w.length == 0 || w[0].isEmpty()) continue;
			if (w.length > 2 || !w[0].matches("\\w+") || w.length == 2 && !w[1].matches("(?i)ASC|DESC")) throw new Fail(400, "Bad sort order: " + sort);
			l.add(new Object[] {column(cols, w[0]), w.length == 2 && w[1].equalsIgnoreCase("DESC")});
		}
		return l;
	}

	private static Boolean descending(List<Object[]> order, String col) {
		for (Object[] o : order) if (o[0].equals(col)) return (Boolean) o[1];
		return null;
	}

	/**
	 * Rows of a query, filtered and sorted by the client's Filter / SortOrder fragments (the
	 * default order when none), a page of them. The query's own values go in p.
	 */
	static List<JsonObject> page(String inner, Object[] p, String filter, String sort, String defaultSort, int limit, int offset) throws SQLException {
		Map<String, String> cols = columns(inner, p);
		List<Object[]> order = sortOrder(sort == null || sort.trim().isEmpty() ? defaultSort : sort, cols);
		List<Object> params = new ArrayList<>(Arrays.asList(p));
		String where = "";
		if (filter != null && !filter.trim().isEmpty()) {
			Matcher k = KEYSET.matcher(filter.trim());
			if (k.matches() && k.group(2).equalsIgnoreCase(k.group(5)) && k.group(4).equals(k.group(6))) {
				String c1 = column(cols, k.group(2)), c2 = column(cols, k.group(7));
				Object anchor = value("SELECT " + c1 + " FROM (" + inner + ") t WHERE " + c2 + " = ?", append(p, Long.parseLong(k.group(8))));
				String v = anchor instanceof LocalDateTime ? DATE.format((LocalDateTime) anchor) : anchor != null ? anchor.toString() : k.group(4);
				Boolean d1 = descending(order, c1), d2 = descending(order, c2);
				String op1 = d1 == null ? k.group(3) : d1 ? "<" : ">", op2 = Boolean.TRUE.equals(d2) ? "<" : ">";
				v = v.replace("'", "''");
				String c1n = k.group(2), c2n = k.group(7);
				filter = (k.group(1) != null ? "(" + k.group(1) + ") AND " : "")
						+ "(" + c1n + op1 + "'" + v + "' OR (" + c1n + "='" + v + "' AND " + c2n + op2 + k.group(8) + "))";
			}
			where = " WHERE " + where(filter, cols, params);
		}
		StringBuilder by = new StringBuilder();
		for (Object[] o : order) by.append(by.length() == 0 ? " ORDER BY " : ", ").append(o[0]).append((Boolean) o[1] ? " DESC" : " ASC");
		params.add(limit);
		params.add(offset);
		return rows("SELECT t.* FROM (" + inner + ") t" + where + by + " LIMIT ? OFFSET ?", params.toArray());
	}

	/** page() with the request's Filter (or strFilter), SortOrder, PageSize and PageNo. */
	static List<JsonObject> page(Req q, String inner, String defaultSort, Object... p) throws SQLException {
		int size = Math.max(0, q.num("PageSize", 20));
		long offset = Math.max(0, (long) q.num("PageNo", 0) * size);
		return page(inner, p, q.str("Filter") != null ? q.str("Filter") : q.str("strFilter"), q.str("SortOrder"), defaultSort, size, (int) Math.min(offset, Integer.MAX_VALUE));
	}

	static Object[] append(Object[] p, Object... more) {
		Object[] r = Arrays.copyOf(p, p.length + more.length);
		System.arraycopy(more, 0, r, p.length, more.length);
		return r;
	}

	// ---- requests ----

	/** A request: query parameters by lower-case name (the first of repeated names wins), the body, the caller. */
	static final class Req {
		final String path;
		final byte[] body;
		private final HttpExchange ex;
		private final Map<String, String> params = new LinkedHashMap<>();
		/** The caller's id once looked up (0 when none), -1 before. */
		private int caller = -1;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath(), false);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String kv : query.split("&")) {
					int i = kv.indexOf('=');
					String k = decode(i < 0 ? kv : kv.substring(0, i), true).toLowerCase(Locale.ROOT);
					params.putIfAbsent(k, i < 0 ? "" : decode(kv.substring(i + 1), true));
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(b);
			body = b.toByteArray();
		}

		/** Percent-decoding that leaves malformed escapes (the client's literal %w / %h) as they are. */
		private static String decode(String s, boolean plus) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c == '+' && plus) b.write(' ');
				else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
			return b.toString(StandardCharsets.UTF_8);
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** A parameter; absent or the text "null" (the client's null) give null. */
		String str(String name) {
			String v = params.get(name.toLowerCase(Locale.ROOT));
			return v == null || v.equals("null") ? null : v;
		}

		String text(String name) {
			String v = str(name);
			return v == null ? "" : v;
		}

		int num(String name, int def) {
			try {
				return Integer.parseInt(text(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean flag(String name) {
			String v = text(name).trim();
			return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
		}

		/** The caller's id when U_ID and U_GUID name a user, else null (looked up once per request). */
		Integer caller() throws SQLException {
			if (caller < 0) {
				int id = num("U_ID", 0);
				String guid = str("U_GUID");
				caller = id > 0 && guid != null && count("SELECT COUNT(*) FROM users WHERE U_ID = ? AND U_GUID = ?", id, guid) > 0 ? id : 0;
			}
			return caller > 0 ? caller : null;
		}

		int user() throws SQLException {
			Integer id = caller();
			if (id == null) throw new Fail(401, "Not logged in");
			return id;
		}
	}

	/** A part of a multipart/form-data body. */
	static final class Part {
		String name, filename, type;
		byte[] data;
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)"), PART_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\""),
			PART_FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\""), PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

	static List<Part> parts(Req q) {
		List<Part> l = new ArrayList<>();
		String ct = q.header("Content-Type");
		Matcher m = ct == null ? null : BOUNDARY.matcher(ct);
		if (m == null || !m.find()) return l;
		byte[] b = q.body, delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head < 0) break;
			int next = indexOf(b, delim, head + 4);
			if (next < 0) break;
			Part p = new Part();
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			Matcher n = PART_NAME.matcher(headers);
			if (n.find()) p.name = n.group(1);
			n = PART_FILENAME.matcher(headers);
			if (n.find()) p.filename = n.group(1);
			n = PART_TYPE.matcher(headers);
			if (n.find()) p.type = n.group(1);
			p.data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			l.add(p);
			pos = next;
		}
		return l;
	}

	/** The part of that name, or else the first part. */
	static Part part(Req q, String name) {
		List<Part> l = parts(q);
		for (Part p : l) if (name.equals(p.name)) return p;
		if (l.isEmpty()) throw new Fail(400, "No file in the request");
		return l.get(0);
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static final DateTimeFormatter[] CLIENT_DATES = {DateTimeFormatter.ofPattern("yyyy-MM-dd"), DateTimeFormatter.ofPattern("MM/dd/yyyy"), DateTimeFormatter.ofPattern("dd/MM/yyyy")};

	/** A date sent by the client (yyyy-MM-dd, MM/dd/yyyy or dd/MM/yyyy), or null. */
	static LocalDateTime parseDate(String s) {
		if (s == null) return null;
		for (DateTimeFormatter f : CLIENT_DATES) {
			try {
				return LocalDate.parse(s.trim().length() > 10 ? s.trim().substring(0, 10) : s.trim(), f).atStartOfDay();
			} catch (Exception ignored) {
			}
		}
		return null;
	}
}
