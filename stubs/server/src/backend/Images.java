package backend;

import static backend.Server.bytes;
import static backend.Server.exec;
import static backend.Server.row;
import static backend.Server.rows;
import static backend.Server.tick;
import static backend.Server.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.Server.Fail;
import backend.Server.Part;
import backend.Server.Reply;
import backend.Server.Req;

/**
 * Stand-in for the web service's image pages (GetAnyImage.aspx, ImageForChat.aspx, the sticker
 * uploads, the share pictures under /Assets/Stickers/). Images are served scaled to the size asked.
 */
final class Images {

	static void register() {
		Server.page("GetAnyImage", q -> {
			byte[] data = bytes("SELECT Data FROM image WHERE Name = ?", q.text("image"));
			if (data == null) throw new Fail(404, "No such image");
			return scaled(data, q.num("width", 0), q.num("height", 0), q.text("sizemode"));
		});
		Server.page("ImageForChat", q -> {
			byte[] data = bytes("SELECT Data FROM chat_image WHERE C_ID = ?", q.num("C_ID", 0));
			if (data == null) throw new Fail(404, "No image for this chat");
			int box = q.text("size").equalsIgnoreCase("lg") ? 800 : 240;
			return scaled(data, q.num("width", box), q.num("height", box), "min");
		});
		Server.page("PostToMeAndroid", Images::uploadSticker);
		Server.page("PostToMeFriendSticker", Images::uploadFriendSticker);
		Server.page("PostToMePreLogin", q -> store(upload(q), 0));
		Server.service("GetAdvertFilename", q -> advert(q.str("filename"), null));
		Server.service("GetAdvertFilenameForUser", q -> advert(q.str("filename"), q.user()));
	}

	static BufferedImage read(byte[] data) {
		try {
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean png(byte[] d) {
		return d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
	}

	private static byte[] encode(BufferedImage img, boolean png) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, png ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** The image fitted into width x height (sizemode min; max covers the box), in its own format (PNG or JPEG). */
	private static Reply scaled(byte[] data, int w, int h, String mode) throws IOException {
		boolean png = png(data);
		BufferedImage src = read(data);
		if (src == null || w <= 0 && h <= 0) return new Reply(200, png ? "image/png" : "image/jpeg", data);
		double sx = w > 0 ? (double) w / src.getWidth() : Double.NaN, sy = h > 0 ? (double) h / src.getHeight() : Double.NaN;
		double s = Double.isNaN(sx) ? sy : Double.isNaN(sy) ? sx : mode.equalsIgnoreCase("max") ? Math.max(sx, sy) : Math.min(sx, sy);
		int tw = (int) Math.max(1, Math.min(2048, Math.round(src.getWidth() * s))), th = (int) Math.max(1, Math.min(2048, Math.round(src.getHeight() * s)));
		BufferedImage dst = new BufferedImage(tw, th, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, tw, th, png ? null : Color.WHITE, null);
		g.dispose();
		return new Reply(200, png ? "image/png" : "image/jpeg", encode(dst, png));
	}

	/** Draws the seed images (rows without data): one solid shape of their colour. */
	static void drawMissing() throws SQLException, IOException {
		for (JsonObject i : rows("SELECT Name, Color, Shape, Width, Height FROM image WHERE Data IS NULL")) {
			String name = i.get("Name").getAsString();
			boolean png = !name.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g");
			int w = i.get("Width").getAsInt(), h = i.get("Height").getAsInt();
			BufferedImage img = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (!png) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
			}
			g.setColor(Color.decode(i.get("Color").getAsString()));
			String shape = i.get("Shape").getAsString();
			if (shape.equals("circle")) g.fillOval(2, 2, w - 4, h - 4);
			else if (shape.equals("round")) g.fillRoundRect(0, 0, w, h, w / 4, w / 4);
			else g.fillRect(0, 0, w, h);
			g.dispose();
			exec("UPDATE image SET Data = ? WHERE Name = ?", encode(img, png), name);
		}
	}

	private static Part upload(Req q) {
		Part p = Server.part(q, "userfile");
		if (read(p.data) == null) throw new Fail(400, "Not an image");
		return p;
	}

	/** Stores an upload under its file name (a new name when that is taken by someone else); answers the name. */
	private static String store(Part p, int owner) throws SQLException {
		String name = p.filename == null ? "" : p.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._@+-]", "_");
		Object holder = value("SELECT U_ID FROM image WHERE Name = ?", name);
		if (name.isEmpty() || name.startsWith("advert_") || holder != null && (owner == 0 || (Integer) holder != owner))
			name = UUID.randomUUID() + (png(p.data) ? ".png" : ".jpg");
		put(name, p.data, owner);
		return name;
	}

	/** Stores an image under name (replacing one of that name). */
	private static void put(String name, byte[] data, int owner) throws SQLException {
		exec("MERGE INTO image(Name, Data, U_ID, CreateDate) KEY(Name) VALUES (?, ?, ?, ?)", name, data, owner, tick());
	}

	/** The caller's sticker: stored, and the user's sticker, team, competition and name on the sticker updated. */
	private static Object uploadSticker(Req q) throws SQLException {
		int me = q.user(), team = q.num("Team_ID", 0), intl = q.num("intTeam_id", 0), comp = q.num("Comp_Id", 0);
		String name = store(upload(q), me);
		exec("UPDATE users SET StickerName = ?, HasSticker = TRUE, NameOnSticker = COALESCE(?, NameOnSticker), "
						+ "T_ID = CASE WHEN EXISTS(SELECT 1 FROM team WHERE T_ID = ?) THEN ? ELSE T_ID END, "
						+ "IntlTeamId = CASE WHEN EXISTS(SELECT 1 FROM team WHERE T_ID = ?) THEN ? ELSE IntlTeamId END, "
						+ "C_ID = CASE WHEN EXISTS(SELECT 1 FROM competition WHERE Competition_ID = ?) THEN ? ELSE C_ID END WHERE U_ID = ?",
				name, q.str("nameonsticker"), team, team, intl, intl, comp, comp, me);
		return Accounts.user(me);
	}

	/** A sticker made for friends (by e-mail address): stored and sent as invitations; answers the ones who have an account. */
	private static Object uploadFriendSticker(Req q) throws SQLException {
		int me = q.user();
		String name = store(upload(q), me);
		JsonArray users = new JsonArray();
		for (String e : q.text("EmailAddresses").split(",")) {
			if (e.trim().isEmpty()) continue;
			Social.invitation(me, "sticker", e.trim(), name, q.num("Team_ID", 0), q.num("Comp_ID", 0));
			JsonObject u = row(Accounts.PUBLIC_USER + " WHERE LOWER(u.Email) = LOWER(?)", e.trim());
			if (u != null) users.add(Accounts.publicUser(u));
		}
		return users;
	}

	/**
	 * The share picture of a sticker (the sticker on a 1200x630 background) under /Assets/Stickers/;
	 * answers its file name, or "" when there is no such sticker (of the caller, when owner is given).
	 */
	private static Object advert(String sticker, Integer owner) throws SQLException, IOException {
		JsonObject img = sticker == null ? null : row("SELECT Name, U_ID FROM image WHERE Name = ?", sticker);
		if (img == null || owner != null && img.get("U_ID").getAsInt() != owner) return "";
		BufferedImage src = read(bytes("SELECT Data FROM image WHERE Name = ?", sticker));
		if (src == null) return "";
		BufferedImage card = new BufferedImage(1200, 630, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = card.createGraphics();
		g.setColor(new Color(0x2E7D32));
		g.fillRect(0, 0, 1200, 630);
		double s = Math.min(560.0 / src.getHeight(), 1100.0 / src.getWidth());
		int w = (int) Math.round(src.getWidth() * s), h = (int) Math.round(src.getHeight() * s);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, (1200 - w) / 2, (630 - h) / 2, w, h, null);
		g.dispose();
		String name = "advert_" + sticker.replaceAll("\\.[A-Za-z]+$", "") + ".jpg";
		put(name, encode(card, false), img.get("U_ID").getAsInt());
		return name;
	}

	/** /Assets/Stickers/name: a stored image as it is. */
	static Object asset(Req q) throws SQLException {
		String name = q.path.substring("/assets/stickers/".length());
		byte[] data = bytes("SELECT Data FROM image WHERE Name = ?", name);
		if (data == null) return Reply.html(404, "<html><body><p>Not found.</p></body></html>");
		return new Reply(200, png(data) ? "image/png" : "image/jpeg", data);
	}
}
