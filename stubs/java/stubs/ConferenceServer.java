/*
 * A STAND-IN for the conference web server, not the real one (which can't be had). It runs on the
 * JDK's HttpsServer with the self-signed certificate stubs/localhost.p12 (CN=localhost), loads its
 * store from a seed file (stubs/seed.json), computes every reply from that store and the request,
 * and keeps what the app sends (accounts, notes, favourites, questions, chat messages, connection
 * requests, reservations, captures, logs, tokens) in memory so that later replies show it.
 * Every row carries the time it last changed ("_t"), so a load with a timestamp gets only what
 * changed since. Keys starting with "_" are the store's own and are never sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ConferenceServer {
	private static final char[] PASSWORD = "changeit".toCharArray();
	/** The folder of the last seed started; clientContext() reads localhost.p12 from it. */
	private static File stubDir = new File("stubs");

	private final HttpsServer http;
	private final File files;
	private final Map<String, Object> lists;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<Long, Long> loginSids = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private long nextId = 5000;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One request: its endpoint name ("wslogin"), query and form parameters merged, and body. */
	static final class Req {
		String name;
		String path;
		Map<String, String> p = new HashMap<>();
		byte[] body;
		String type;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		long l(String k) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long since() {
			return parseTime(s("timestamp"));
		}
	}

	public static ConferenceServer start(File seedFile, int port) throws Exception {
		stubDir = seedFile.getAbsoluteFile().getParentFile();
		return new ConferenceServer(seedFile, port);
	}

	@SuppressWarnings("unchecked")
	private ConferenceServer(File seedFile, int port) throws Exception {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		files = new File(stubDir, "files");
		lists = (Map<String, Object>) seed.get("lists");
		long start = System.currentTimeMillis();
		for (String t : new String[] {"apps", "users", "conferences"}) {
			for (Object o : (List<Object>) seed.get(t)) {
				Map<String, Object> row = (Map<String, Object>) o;
				row.put("_t", start);
				rows(t).add(row);
				if (t.equals("conferences")) {
					Map<String, Object> data = (Map<String, Object>) row.remove("_tables");
					for (Map.Entry<String, Object> e : data.entrySet()) {
						for (Object r : (List<Object>) e.getValue()) {
							Map<String, Object> m = (Map<String, Object>) r;
							m.put("_conf", row.get("id"));
							m.put("_t", start);
							rows(e.getKey()).add(m);
						}
					}
				}
			}
		}
		registerHandlers();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubDir, "localhost.p12"))) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ctx));
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4, task -> {
			Thread t = new Thread(task, "conference-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public String rootUrl() {
		return "https://localhost:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** An SSLContext that trusts the stand-in's certificate (stubs/localhost.p12). */
	public static SSLContext clientContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubDir, "localhost.p12"))) {
			ks.load(in, PASSWORD);
		}
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("localhost", ks.getCertificate("localhost"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	/** Runs the stand-in alone: args [port (default 8443)] [seed file (default stubs/seed.json)]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
		System.out.println("Conference server stand-in on " + start(seed, port).rootUrl());
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange ex) throws IOException {
		Req r = new Req();
		int code = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			r.path = ex.getRequestURI().getPath();
			r.name = r.path.replaceAll("^/+|\\.do$", "");
			r.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			r.body = readAll(ex.getRequestBody());
			parseParams(ex.getRequestURI().getRawQuery(), r.p);
			if (r.type.startsWith("application/x-www-form-urlencoded")) {
				parseParams(new String(r.body, StandardCharsets.UTF_8), r.p);
			}
			Object reply;
			synchronized (this) {
				Handler h = handlers.get(r.name);
				if (h != null) {
					reply = h.handle(r);
				} else if (lists.containsKey(r.name)) {
					reply = list(r, r.name);
				} else if (r.path.startsWith("/data/")) {
					reply = file(r.path.substring(r.path.lastIndexOf('/') + 1));
				} else {
					reply = null;
				}
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				String magic = new String(out, 0, Math.min(4, out.length), StandardCharsets.ISO_8859_1);
				type = magic.startsWith("%PDF") ? "application/pdf" : magic.startsWith("GIF") ? "image/gif"
						: magic.startsWith("\u00ff\u00d8") ? "image/jpeg" : "image/png";
			} else if (reply instanceof String) {
				out = ((String) reply).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else if (reply != null) {
				out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			} else {
				code = 404;
				out = Json.write(map("exception", map("message", "Not found: " + r.path, "code", "404")))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = Json.write(map("exception", map("message", String.valueOf(e), "code", "500")))
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** Later values win, so form fields override the query. Odd or malformed parts are kept raw. */
	private static void parseParams(String q, Map<String, String> p) {
		if (q == null) {
			return;
		}
		for (String part : q.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			p.put(decode(k), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- store helpers

	private List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> l = tables.get(table);
		if (l == null) {
			l = new ArrayList<>();
			tables.put(table, l);
		}
		return l;
	}

	/** Rows of a table in one conference whose listed keys equal the given values. */
	private List<Map<String, Object>> find(String table, long conf, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows(table)) {
			boolean ok = conf < 0 || num(row.get("_conf")) == conf;
			for (int k = 0; ok && k < kv.length; k += 2) {
				Object v = row.get((String) kv[k]);
				ok = kv[k + 1] instanceof Number ? num(v) == num(kv[k + 1]) : String.valueOf(kv[k + 1]).equals(v);
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	private Map<String, Object> one(String table, long conf, Object... kv) {
		List<Map<String, Object>> l = find(table, conf, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	private Map<String, Object> add(String table, long conf, Map<String, Object> row) {
		if (!row.containsKey("id")) {
			row.put("id", nextId++);
		}
		row.put("_conf", conf);
		rows(table).add(touch(row));
		return row;
	}

	private static Map<String, Object> touch(Map<String, Object> row) {
		row.put("_t", System.currentTimeMillis());
		return row;
	}

	static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private static Map<String, Object> resp(Object... kv) {
		return map("response", map(kv));
	}

	private static SimpleDateFormat fmt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String now() {
		return fmt().format(new Date());
	}

	/** A syncTime back to epoch millis, cut to the second; empty or bad text gives 0 (everything). */
	static long parseTime(String s) {
		try {
			return s.isEmpty() ? 0 : fmt().parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** A full load (since 0) gets the live rows; a later one every row changed since, deleted ones with status -1. */
	private static boolean changed(Map<String, Object> row, long since) {
		return since == 0 ? num(row.get("status")) != -1 : num(row.get("_t")) >= since;
	}

	private byte[] file(String name) throws IOException {
		byte[] up = uploads.get(name);
		File f = new File(files, new File(name).getName());
		return up != null ? up : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private Map<String, Object> user(long id) {
		Map<String, Object> u = one("users", -1, "id", id);
		return u;
	}

	/** A user as the app sees it: the stored fields plus the display name. */
	private Map<String, Object> userView(Map<String, Object> u) {
		Map<String, Object> v = new LinkedHashMap<>(u);
		v.put("name", u.get("firstName") + " " + u.get("lastName"));
		return v;
	}

	private String fullName(long id) {
		Map<String, Object> u = user(id);
		return u == null ? "" : u.get("firstName") + " " + u.get("lastName");
	}

	/** A row that names a user (attendee, contact, request, score) joined with that user's fields. */
	private Map<String, Object> withUser(Map<String, Object> row, String userKey, String rowIdKey) {
		Map<String, Object> u = user(num(row.get(userKey)));
		Map<String, Object> v = u == null ? new LinkedHashMap<String, Object>() : userView(u);
		v.putAll(row);
		if (rowIdKey != null) {
			v.put(rowIdKey, row.get("id"));
		}
		v.put("id", num(row.get(userKey)));
		v.put("_t", Math.max(num(row.get("_t")), u == null ? 0 : num(u.get("_t"))));
		return v;
	}

	private Map<String, Object> attendeeView(long conf, long userId) {
		Map<String, Object> a = one("attendees", conf, "userId", userId);
		return a == null ? null : withUser(a, "userId", null);
	}

	// ---------------------------------------------------------------- generic lists

	/** The seed's "lists" table names each endpoint's reply roots and the store table behind each. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> list(Req r, String endpoint) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) lists.get(endpoint)).entrySet()) {
			out.put(e.getKey(), view((String) e.getValue(), r.l("confid"), r.since()));
		}
		out.put("syncTime", now());
		return map("response", out);
	}

	private List<Map<String, Object>> view(String table, long conf, long since) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : find(table.equals("users") ? "attendees" : table, conf)) {
			Map<String, Object> v = table.equals("users") ? userView(user(num(row.get("userId"))))
					: table.equals("attendees") ? withUser(row, "userId", null) : row;
			if (changed(v, since)) {
				out.add(v);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- handlers

	@SuppressWarnings("unchecked")
	private void registerHandlers() {
		handlers.put("wsconference", r -> {
			List<Map<String, Object>> confs = new ArrayList<>();
			boolean knownApp = one("apps", -1, "name", r.s("app").toLowerCase()) != null;
			Map<String, Object> current = null;
			for (Map<String, Object> c : rows("conferences")) {
				if (!knownApp || r.s("app").equalsIgnoreCase((String) c.get("_app"))) {
					confs.add(c);
					// the asked conference, else the one that starts last
					if (current == null || num(current.get("id")) != r.l("confid") && (num(c.get("id")) == r.l("confid")
							|| String.valueOf(c.get("fromDate")).compareTo(String.valueOf(current.get("fromDate"))) > 0)) {
						current = c;
					}
				}
			}
			return resp("conference", current, "conferences", confs, "syncTime", now());
		});
		handlers.put("wsdatastatus", r -> {
			int changes = 0;
			for (Object roots : lists.values()) {
				for (Object table : ((Map<String, Object>) roots).values()) {
					changes += view((String) table, r.l("confid"), r.since()).size();
				}
			}
			return resp("changes", changes, "since", r.s("timestamp"), "syncTime", now());
		});
		handlers.put("wsapp", r -> {
			for (Map<String, Object> a : rows("apps")) {
				if (r.s("name").equalsIgnoreCase((String) a.get("_code"))) {
					return resp("app", a, "message", "");
				}
			}
			return resp("app", map("id", 0, "name", "", "target", ""), "message", "Incorrect organizer code");
		});
		handlers.put("wslogin", r -> {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> u : rows("users")) {
				boolean match = r.l("userid") > 0 ? num(u.get("id")) == r.l("userid")
						: r.s("username").equalsIgnoreCase((String) u.get("email"))
								|| r.s("username").equalsIgnoreCase((String) u.get("lastName"));
				if (match) {
					found.add(userView(u));
				}
			}
			if (found.isEmpty()) {
				return resp("result", 1, "message", "No account was found for " + r.s("username"));
			}
			if (found.size() > 1) {
				return resp("result", 2, "message", "Several people match, please pick your name", "users", found);
			}
			long sid = nextId++;
			loginSids.put(sid, num(found.get(0).get("id")));
			return resp("result", 3, "message", "", "sid", sid);
		});
		handlers.put("wspassword", r -> {
			Long uid = loginSids.get(r.l("sid"));
			Map<String, Object> u = uid == null ? null : user(uid);
			if (u == null) {
				return resp("result", 1, "message", "Your sign-in expired, please enter your name again");
			}
			if (!r.s("password").equals(u.get("_password"))) {
				return resp("result", 11, "message", "Wrong password");
			}
			u.put("_ticket", UUID.randomUUID().toString());
			return resp("result", 0, "message", "", "sid", r.l("sid"), "ticket", u.get("_ticket"),
					"name", fullName(uid), "changepwd", Boolean.TRUE.equals(u.get("_changepwd")) ? 1 : 0,
					"user", resp("user", userView(u)));
		});
		handlers.put("wsloginhelp", r -> {
			Map<String, Object> u = one("users", -1, "email", r.s("email").toLowerCase());
			if (u == null) {
				return resp("message", "No account was found for " + r.s("email"));
			}
			mail(r.s("email"), "Your sign-in name is " + u.get("email") + "; your password is the one you chose.");
			return resp("message", "A password reminder was sent to " + r.s("email"));
		});
		handlers.put("wssignup", r -> signUp(r, false));
		handlers.put("wssignupfb", r -> signUp(r, true));
		handlers.put("wschangepwd", r -> {
			Map<String, Object> u = user(r.l("userid"));
			if (u == null || r.s("password").isEmpty()) {
				return resp("user", map("id", 0), "message", "The password could not be changed");
			}
			u.put("_password", r.s("password"));
			u.put("_changepwd", false);
			return resp("user", userView(touch(u)));
		});
		handlers.put("wssendtoken", r -> {
			Map<String, Object> t = one("tokens", r.l("confid"), "token", r.s("token"));
			if (t == null) {
				t = add("tokens", r.l("confid"), map("token", r.s("token")));
			}
			t.putAll(map("userId", r.l("userid"), "app", decode(r.s("app")), "appId", r.s("appid"), "action", r.s("action")));
			return resp("result", 0, "message", "Token saved");
		});
		handlers.put("wspostinfo", r -> {
			long c = r.l("confid");
			Map<String, Object> conf = one("conferences", -1, "id", c);
			String at = conf == null ? "" : " at " + conf.get("name");
			String text;
			if (r.l("userid") > 0) {
				text = "Meet " + fullName(r.l("userid")) + at;
			} else if (r.l("exhid") > 0) {
				Map<String, Object> e = one("exhibitors", c, "id", r.l("exhid"));
				text = e == null ? "" : "Visit " + e.get("name") + " at booth " + e.get("boothNum") + at;
			} else if (r.l("sessionid") > 0) {
				Map<String, Object> s = one("sessions", c, "id", r.l("sessionid"));
				text = s == null ? "" : "Join \"" + s.get("name") + "\" on " + s.get("dateStr") + at;
			} else {
				text = conf == null ? "" : "I am at " + conf.get("name") + " in " + conf.get("city");
			}
			return resp("message", text + (r.l("media") == 1 && conf != null ? " #" + conf.get("cid") : ""));
		});
		handlers.put("wssendconnreq", this::connRequest);
		handlers.put("wsconnrequest", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			// The user's requests both ways: received ones with the sender, sent ones with the recipient.
			for (String side : new String[] { "toUserId", "fromUserId" }) {
				for (Map<String, Object> q : find("connrequests", r.l("confid"), side, r.l("touserid"))) {
					Map<String, Object> v = withUser(q, side.equals("toUserId") ? "fromUserId" : "toUserId", "connRequestId");
					if (changed(v, r.since())) {
						out.add(v);
					}
				}
			}
			return resp("connrequests", out, "syncTime", now());
		});
		handlers.put("wscontacts", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : find("contacts", r.l("confid"), "userId", r.l("userid"))) {
				Map<String, Object> v = withUser(c, "contactUserId", "contactId");
				if (changed(v, r.since())) {
					out.add(v);
				}
			}
			return resp("contacts", out, "syncTime", now());
		});
		handlers.put("wssessionreservation", this::sessionReservation);
		handlers.put("wsslot", this::slots);
		handlers.put("wsreservation", r -> {
			if ("complete".equals(r.s("action"))) {
				Map<String, Object> res = one("reservations", r.l("confid"), "id", r.l("resid"));
				if (res != null) {
					touch(res).putAll(map("status", 2, "completionTime", now()));
				}
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> res : find("reservations", r.l("confid"), "slotId", r.l("slotid"))) {
				Map<String, Object> v = new LinkedHashMap<>(res);
				v.put("attendee", attendeeView(r.l("confid"), num(res.get("userId"))));
				out.add(v);
			}
			return resp("reservations", out);
		});
		handlers.put("wsscorecard", this::scorecard);
		handlers.put("wslog", r -> upload(r, "logs"));
		handlers.put("wslbactivitylog", r -> upload(r, "activities"));
		handlers.put("wssavecapture", r -> upload(r, "captures"));
		handlers.put("wssyncfavosession", r -> sync(r, "favosessions", "favorites", "sessionId", "presentationId"));
		handlers.put("wssyncfavoexhibitor", r -> sync(r, "favoexhibitors", "favorites", "exhibitorId"));
		handlers.put("wssyncfavopeople", r -> sync(r, "favopeople", "favorites", "favoriteUserId"));
		handlers.put("wssyncnote", r -> sync(r, "notes", "notes", "type", "objectId"));
		handlers.put("wsusers", r -> {
			if (r.p.containsKey("userid")) {
				Map<String, Object> u = user(r.l("userid"));
				return u == null ? map("exception", map("message", "No such user", "code", "404"))
						: resp("user", userView(u));
			}
			return list(r, "wsusers");
		});
		handlers.put("wschatgroup", this::chatGroups);
		handlers.put("wschatmsg", this::chatMessages);
		handlers.put("wsrecallmsg", r -> {
			Map<String, Object> m = one("messages", -1, "id", r.l("msgid"));
			if (m == null || num(m.get("userId")) != r.l("userid") && !manager(r.l("groupid"), r.l("userid"))) {
				return resp("result", 1, "message", "Only the author or a group manager can remove a message");
			}
			touch(m).put("deletedByUserId", r.l("userid"));
			return resp("result", 0, "message", "Message removed");
		});
		handlers.put("wsreportmsg", r -> {
			add("reports", r.l("confid"), map("msgId", r.l("msgid"), "userId", r.l("userid"), "reason", r.s("reason")));
			return resp("result", 0, "message", "Thank you, the message was reported");
		});
		handlers.put("wsremoveuser", r -> {
			Map<String, Object> m = one("members", -1, "groupId", r.l("groupid"), "memberUserId", r.l("userid"));
			Map<String, Object> g = one("groups", -1, "id", r.l("groupid"));
			if (m == null || g == null || !manager(r.l("groupid"), r.l("managerid"))) {
				return resp("result", 1, "message", "Only a group manager can remove a member");
			}
			touch(m).put("status", -1);
			for (Map<String, Object> msg : find("messages", -1, "msgboardId", g.get("msgboardId"), "userId", r.l("userid"))) {
				touch(msg).put("deletedByUserId", r.l("managerid"));
			}
			return resp("result", 0, "message", fullName(r.l("userid")) + " was removed from " + g.get("name"));
		});
		handlers.put("wsuserprofile", r -> {
			Map<String, Object> u = user(r.l("userid"));
			Object data = r.s("data").isEmpty() ? null : Json.parse(r.s("data"));
			if (u == null || !(data instanceof Map)) {
				return resp("user", map("id", -999));
			}
			for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
				String k = e.getKey().equals("company") ? "organization" : (String) e.getKey();
				if (!k.equals("userId") && !k.equals("id") && !k.startsWith("_")) {
					u.put(k, e.getValue());
				}
			}
			return resp("user", userView(touch(u)));
		});
		handlers.put("wsusericon", r -> {
			if ("upload".equals(r.s("action"))) {
				Map<String, Object> u = user(r.l("userid"));
				String name = "u" + r.l("userid") + "-" + (nextId++) + ".png";
				uploads.put(name, part(r));
				if (u != null) {
					touch(u).put("photo", name);
				}
				return map("data", name, "success", u != null);
			}
			Map<String, Object> u = user(r.l("userid"));
			return u == null || "".equals(u.get("photo")) ? null : file(String.valueOf(u.get("photo")));
		});
		handlers.put("wsgetimage", r -> file(r.s("name")));
		handlers.put("wsimage", r -> {
			if ("upload".equals(r.s("action"))) {
				byte[] img = part(r);
				String name = "chat" + (nextId++) + (new String(img, 0, Math.min(3, img.length), StandardCharsets.ISO_8859_1)
						.equals("GIF") ? ".gif" : ".png");
				uploads.put(name, img);
				return map("ret", 0, "data", name, "desc", "");
			}
			return file(r.s("img"));
		});
		handlers.put("wsproductlogo", r -> {
			Map<String, Object> p = one("products", -1, "id", r.l("productid"));
			return p == null ? null : file(String.valueOf(p.get("logo")));
		});
		handlers.put("wsproductattachment", r -> handlers.get("wsattachment").handle(r));
		handlers.put("wsattachment", r -> {
			if (!r.p.containsKey("id")) {
				return list(r, "wsattachment");
			}
			Map<String, Object> a = one("attachments", -1, "id", r.l("id"));
			return a == null ? null : file(String.valueOf(a.get("fileName")));
		});
		handlers.put("wsshakers", r -> {
			Map<String, Object> me = one("shakers", r.l("confid"), "userId", r.l("userid"));
			if (me == null) {
				me = add("shakers", r.l("confid"), map("userId", r.l("userid")));
			}
			touch(me).putAll(map("latitude", r.d("latitude"), "longitude", r.d("longitude")));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> s : find("shakers", r.l("confid"))) {
				if (s != me && changed(s, System.currentTimeMillis() - 5 * 60 * 1000)) {
					out.add(s);
				}
			}
			return resp("shakers", out);
		});
		handlers.put("wstopscores", r -> resp("scores", scores(r.l("confid"), r.l("type"), 0)));
		handlers.put("wsuserscores", r -> resp("scores", scores(r.l("confid"), 0, r.l("userid"))));
		handlers.put("wssendquestion", r -> {
			if (r.s("body").isEmpty()) {
				return map("exception", map("message", "Empty question", "code", "400"));
			}
			add("questions", r.l("confid"), map("sessionId", r.l("sessionid"), "userId", r.l("userid"),
					"authorName", fullName(r.l("userid")), "body", r.s("body"), "createTime", now(),
					"createTimeSecs", System.currentTimeMillis() / 1000, "answerTime", ""));
			return resp("questions", find("questions", r.l("confid"), "sessionId", r.l("sessionid")));
		});
		handlers.put("wsquestions", r -> resp("questions", find("questions", r.l("confid"), "sessionId", r.l("sessionid"))));
		handlers.put("wsattendee", r -> {
			Map<String, Object> a = one("attendees", r.l("confid"), "userId", r.l("userid"));
			if (a == null) {
				return resp("result", 1, "message", "Not an attendee of this conference");
			}
			touch(a).put("directoryOptout", r.l("settings"));
			return resp("result", 0, "message", "OK");
		});
		handlers.put("wsgroupmember", r -> {
			if (r.s("action").isEmpty()) {
				return list(r, "wsgroupmember");
			}
			Map<String, Object> g = one("groups", -1, "id", r.l("groupid"));
			Map<String, Object> m = one("members", -1, "groupId", r.l("groupid"), "memberUserId", r.l("userid"));
			boolean join = "join".equals(r.s("action"));
			if (g == null || join && num(g.get("enrollmentPolicy")) == 2 && (m == null || num(m.get("status")) < 0)) {
				return resp("result", 1, "message", g == null ? "No such group" : g.get("name") + " is by invitation only");
			}
			if (m == null) {
				m = add("members", num(g.get("_conf")), map("groupId", g.get("id"), "memberUserId", r.l("userid"), "joinTime", now()));
			}
			touch(m).put("status", join ? Math.max(1, num(m.get("status"))) : -1);
			return resp("result", 0, "message", (join ? "You joined " : "You left ") + g.get("name"));
		});
		handlers.put("wsqrcode", r -> "<html><body><p>Scan this in the app:</p><pre>"
				+ r.s("data").replace("<", "&lt;") + "</pre></body></html>");
		handlers.put("wsdata", r -> {
			Map<String, Object> out = new LinkedHashMap<>();
			for (String endpoint : lists.keySet()) {
				out.putAll((Map<String, Object>) list(r, endpoint).get("response"));
			}
			return map("response", out);
		});
	}

	/** A group manager: its owner or a member with status 2. */
	private boolean manager(long groupId, long userId) {
		Map<String, Object> g = one("groups", -1, "id", groupId);
		return g != null && num(g.get("ownerUserId")) == userId
				|| one("members", -1, "groupId", groupId, "memberUserId", userId, "status", 2) != null;
	}

	private void mail(String to, String text) {
		add("mails", -1, map("to", to, "text", text));
		System.out.println("[conference server stand-in] mail to " + to + ": " + text);
	}

	/** wssignup / wssignupfb: a two-step sign-up with an e-mailed code; a Facebook sign-up is one step. */
	private Object signUp(Req r, boolean facebook) {
		String email = r.s("email").toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.s("pwd").isEmpty() && !facebook) {
			return resp("result", -1, "message", "Please give a valid e-mail and password");
		}
		if (one("users", -1, "email", email) != null) {
			return resp("result", 0, "message", "An account already exists for " + email);
		}
		Map<String, Object> pending = one("signups", -1, "email", email);
		if (!facebook && r.s("code").isEmpty()) {
			if (pending == null) {
				pending = add("signups", -1, map("email", email));
			}
			String code = String.format("%06d", random.nextInt(1000000));
			pending.putAll(map("code", code, "pwd", r.s("pwd"), "firstName", r.s("firstname"), "lastName", r.s("lastname")));
			mail(email, "Your verification code is " + code);
			return resp("result", 1, "message", "A verification code was sent to " + email);
		}
		if (!facebook && (pending == null || !r.s("code").equals(pending.get("code")) || !r.s("pwd").equals(pending.get("pwd")))) {
			return resp("result", -1, "message", "Wrong verification code");
		}
		Map<String, Object> src = facebook ? map("firstName", r.s("firstname"), "lastName", r.s("lastname"), "pwd", r.s("pwd")) : pending;
		rows("signups").remove(pending);
		Map<String, Object> u = add("users", -1, map("firstName", src.get("firstName"), "lastName", src.get("lastName"),
				"email", email, "photo", "", "_password", src.get("pwd"), "_ticket", UUID.randomUUID().toString()));
		if (r.l("confid") > 0) {
			add("attendees", r.l("confid"), map("attendeeId", nextId++, "userId", u.get("id"), "directoryOptout", 7, "functions", 0));
		}
		return resp("result", 1, "message", "Welcome, " + u.get("firstName") + "!", "ticket", u.get("_ticket"), "user", userView(u));
	}

	/** wssendconnreq: action req (ask), connect (accept, or connect at once) or ignore (decline). */
	private Object connRequest(Req r) {
		long c = r.l("confid"), from = r.l("fmuserid"), to = r.l("touserid");
		String msg = r.s("msg").matches(".*%[0-9A-Fa-f]{2}.*") ? decode(r.s("msg")) : r.s("msg");
		if (user(from) == null || user(to) == null) {
			return resp("result", -1, "message", "Unknown user");
		}
		Map<String, Object> mine = open(c, from, to), theirs = open(c, to, from);
		if ("ignore".equals(r.s("action"))) {
			if (theirs == null) {
				return resp("result", 1, "message", "No request to ignore");
			}
			touch(theirs).putAll(map("declineTime", now(), "status", -1));
			return resp("result", 0, "message", "Request ignored");
		}
		if ("req".equals(r.s("action")) && theirs == null) {
			if (mine == null) {
				mine = add("connrequests", c, map("fromUserId", from, "toUserId", to, "sendCount", 0, "requestTime", now() + " +0000",
						"readTime", "", "acceptTime", "", "declineTime", "", "withdrawTime", "", "interests", 0));
			}
			touch(mine).putAll(map("personalMsg", msg, "sendCount", num(mine.get("sendCount")) + 1, "_data", r.s("data")));
			return resp("result", 1, "message", "Your request was sent to " + fullName(to));
		}
		if (theirs != null) {
			touch(theirs).putAll(map("acceptTime", now(), "status", -1));
		}
		for (long[] pair : new long[][] {{from, to}, {to, from}}) {
			if (one("contacts", c, "userId", pair[0], "contactUserId", pair[1]) == null) {
				Map<String, Object> a = one("attendees", c, "userId", pair[1]);
				add("contacts", c, map("userId", pair[0], "contactUserId", pair[1], "connection", 1, "opposite", true,
						"interests", 0, "attendeeId", a == null ? 0 : a.get("attendeeId")));
			}
		}
		return resp("result", 2, "message", "You are now connected with " + fullName(to));
	}

	private Map<String, Object> open(long c, long from, long to) {
		for (Map<String, Object> q : find("connrequests", c, "fromUserId", from, "toUserId", to)) {
			if ("".equals(q.get("acceptTime")) && "".equals(q.get("declineTime"))) {
				return q;
			}
		}
		return null;
	}

	/** wssessionreservation: reserve or free a seat; the counter row keeps its holders in "_users". */
	@SuppressWarnings("unchecked")
	private Object sessionReservation(Req r) {
		Map<String, Object> s = one("sessionreservations", -1, "sessionId", r.l("sessionid"));
		String action = r.s("action");
		if (s == null) {
			return resp("result", 1, "message", "This session takes no reservations", "action", action);
		}
		List<Object> holders = (List<Object>) s.get("_users");
		if (holders == null) {
			holders = new ArrayList<>();
			s.put("_users", holders);
		}
		boolean has = holders.contains(r.l("userid"));
		int result = 0;
		String message;
		if ("reserve".equals(action)) {
			if (!has && holders.size() >= num(s.get("totalSeats"))) {
				result = 1;
				message = "Sorry, this session is full";
			} else {
				if (!has) {
					holders.add(r.l("userid"));
				}
				message = "Your seat is reserved";
			}
		} else if ("unreserve".equals(action)) {
			holders.remove(r.l("userid"));
			message = "Your reservation was cancelled";
		} else {
			message = has ? "You have a seat" : "You have no seat";
		}
		if (result == 0) {
			touch(s).putAll(map("reservedSeats", holders.size(), "updateTime", now()));
		}
		return resp("result", result, "message", message, "action", action, "sessionReservationCounter", s);
	}

	/** wsslot: meeting slots of an exhibitor (exhid), or the user's booked / staffed ones (exhid 0). */
	private Object slots(Req r) {
		long c = r.l("confid"), uid = r.l("userid");
		Map<String, Object> slot = one("slots", c, "id", r.l("slotid"));
		Map<String, Object> mine = slot == null ? null : one("reservations", c, "slotId", r.l("slotid"), "userId", uid);
		String message = "";
		if ("reserve".equals(r.s("action")) && slot != null && mine == null) {
			if (find("reservations", c, "slotId", slot.get("id")).size() < num(slot.get("resources"))) {
				add("reservations", c, map("slotId", slot.get("id"), "userId", uid, "status", 1, "reserveTime", now(), "completionTime", ""));
				touch(slot);
				message = "Meeting booked";
			} else {
				message = "This slot is fully booked";
			}
		} else if ("cancel".equals(r.s("action")) && mine != null) {
			rows("reservations").remove(mine);
			touch(slot);
			message = "Meeting cancelled";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : find("slots", c)) {
			long exh = num(s.get("objectId"));
			List<Map<String, Object>> res = find("reservations", c, "slotId", s.get("id"));
			Map<String, Object> me = one("reservations", c, "slotId", s.get("id"), "userId", uid);
			boolean staff = one("staffs", c, "exhibitorId", exh, "userId", uid) != null;
			if (r.l("exhid") > 0 ? exh != r.l("exhid") : me == null && !(staff && !res.isEmpty())) {
				continue;
			}
			Map<String, Object> e = one("exhibitors", c, "id", exh);
			Map<String, Object> shown = me != null ? me : res.isEmpty() ? null : res.get(res.size() - 1);
			Map<String, Object> v = new LinkedHashMap<>(s);
			v.putAll(map("exhibitorName", e == null ? "" : e.get("name"), "reserved", res.size(),
					"reservedByMe", me != null, "status", me == null ? 0 : me.get("status"),
					"reservedUserId", shown == null ? 0 : shown.get("userId"),
					"reservationStatus", shown == null ? 0 : shown.get("status"),
					"bookable", me == null && res.size() < num(s.get("resources"))));
			out.add(v);
		}
		return resp("slots", out, "message", message);
	}

	/** wsscorecard: with "data" it stores the user's scorecard, else it returns the stored one. */
	@SuppressWarnings("unchecked")
	private Object scorecard(Req r) {
		long c = r.l("confid");
		Object[] key = {"surveyId", r.l("surveyid"), "userId", r.l("userid"), "objectId", r.l("objectid"), "objectType", r.l("objtype")};
		Map<String, Object> card = one("scorecards", c, key);
		if (!r.s("data").isEmpty()) {
			Map<String, Object> data = (Map<String, Object>) Json.parse(r.s("data"));
			if (card == null) {
				card = add("scorecards", c, map(key));
				card.putAll(map("confId", c, "objectScopeId", 0, "createTime", System.currentTimeMillis()));
			}
			card.put("comment", data.get("comment") == null ? "" : data.get("comment"));
			if (data.get("objectScopeId") != null) {
				card.put("objectScopeId", data.get("objectScopeId"));
			}
			List<Object> answers = new ArrayList<>();
			for (Object o : data.get("answers") == null ? new ArrayList<>() : (List<Object>) data.get("answers")) {
				Map<String, Object> a = new LinkedHashMap<>((Map<String, Object>) o);
				a.put("id", nextId++);
				a.put("scorecardId", card.get("id"));
				answers.add(a);
			}
			touch(card).put("answers", answers);
		}
		return card == null ? map("exception", map("message", "No scorecard yet", "code", "404")) : map("response", card);
	}

	/** wslog / wslbactivitylog / wssavecapture: stores the records in "data" and acknowledges them. */
	@SuppressWarnings("unchecked")
	private Object upload(Req r, String table) {
		Object data = r.s("data").isEmpty() ? new ArrayList<>() : Json.parse(r.s("data"));
		if (data instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) data;
			data = m.size() == 1 && m.values().iterator().next() instanceof List ? m.values().iterator().next()
					: new ArrayList<>(java.util.Collections.singletonList(m));
		}
		int n = 0;
		for (Object o : (List<Object>) data) {
			Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
			row.remove("id");
			if (!row.containsKey("userId")) {
				row.put("userId", r.l("userid"));
			}
			add(table, r.l("confid"), row);
			n++;
		}
		return map("ack", map("code", "0", "message", "OK", "debug", "", "id", n));
	}

	/** The favourite and note syncs: merge the client's rows (keyed by user and keys), return the user's set. */
	@SuppressWarnings("unchecked")
	private Object sync(Req r, String table, String root, String... keys) {
		long c = r.l("confid"), uid = r.l("userid");
		Object data = r.s("data").isEmpty() ? null : Json.parse(r.s("data"));
		List<Object> sent = data instanceof Map && ((Map<String, Object>) data).get(root) instanceof List
				? (List<Object>) ((Map<String, Object>) data).get(root) : new ArrayList<>();
		for (Object o : sent) {
			Map<String, Object> in = new LinkedHashMap<>((Map<String, Object>) o);
			if (table.equals("notes")) {
				in.put("type", r.l("type"));
			}
			List<Object> kv = new ArrayList<>(java.util.Arrays.asList((Object) "userId", uid));
			for (String k : keys) {
				kv.add(k);
				kv.add(num(in.get(k)));
			}
			Map<String, Object> row = one(table, c, kv.toArray());
			if (row == null) {
				row = add(table, c, new LinkedHashMap<String, Object>());
			}
			in.remove("id");
			in.remove("sent");
			row.putAll(in);
			touch(row).putAll(map("userId", uid, "confId", c, "sent", 1));
			if (!table.equals("notes")) {
				row.put("status", num(row.get("interests")) == 0 ? -1 : 1);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : table.equals("notes") ? find(table, c, "userId", uid, "type", r.l("type"))
				: find(table, c, "userId", uid)) {
			if (changed(row, r.since())) {
				out.add(row);
			}
		}
		return resp(root, out, "syncTime", now());
	}

	/** wschatgroup: action get (the user's groups, with unread counts) or create (a 1-1 chat, reused for the pair). */
	private Object chatGroups(Req r) {
		long c = r.l("confid"), uid = r.l("userid");
		if ("create".equals(r.s("action"))) {
			long to = r.l("touserid");
			Map<String, Object> group = null;
			for (Map<String, Object> g : find("groups", c, "type", 3)) {
				if (one("members", -1, "groupId", g.get("id"), "memberUserId", uid) != null
						&& one("members", -1, "groupId", g.get("id"), "memberUserId", to) != null) {
					group = g;
				}
			}
			if (user(to) == null) {
				return resp("message", "Unknown user");
			}
			if (group == null) {
				group = add("groups", c, map("name", fullName(uid) + " & " + fullName(to), "description", "",
						"enrollmentPolicy", 2, "msgboardId", nextId++, "ownerUserId", uid, "type", 3, "visibility", 0, "status", 1));
				for (long m : new long[] {uid, to}) {
					add("members", c, map("groupId", group.get("id"), "memberUserId", m, "joinTime", now(), "status", 1));
				}
			}
			return resp("group", groupView(group, uid), "members", find("members", -1, "groupId", group.get("id")));
		}
		List<Map<String, Object>> groups = new ArrayList<>(), members = new ArrayList<>();
		for (Map<String, Object> g : find("groups", c)) {
			Map<String, Object> m = one("members", -1, "groupId", g.get("id"), "memberUserId", uid);
			if (m != null && num(m.get("status")) > 0) {
				groups.add(groupView(g, uid));
				members.addAll(find("members", -1, "groupId", g.get("id")));
			}
		}
		return resp("groups", groups, "members", members, "syncTime", now());
	}

	/** A group as one user sees it: unread count, last message time, a 1-1 chat named after the other. */
	private Map<String, Object> groupView(Map<String, Object> g, long uid) {
		Map<String, Object> v = new LinkedHashMap<>(g);
		Map<String, Object> me = one("members", -1, "groupId", g.get("id"), "memberUserId", uid);
		long read = me == null ? 0 : num(me.get("_read"));
		int unread = 0;
		Map<String, Object> last = null;
		for (Map<String, Object> m : find("messages", -1, "msgboardId", g.get("msgboardId"))) {
			unread += num(m.get("userId")) != uid && num(m.get("_t")) > read ? 1 : 0;
			last = m;
		}
		for (Map<String, Object> m : find("members", -1, "groupId", g.get("id"))) {
			if (num(g.get("type")) == 3 && num(m.get("memberUserId")) != uid) {
				v.put("name", fullName(num(m.get("memberUserId"))));
			}
		}
		v.putAll(map("userId", uid, "newMsgs", unread,
				"lastMsgTime", last == null ? "" : last.get("createTime"),
				"lastMsgTimeSecs", last == null ? 0 : last.get("createTimeSecs")));
		return v;
	}

	/** wschatmsg: action add (post to a group's board) or get (the board since a time); both mark it read. */
	private Object chatMessages(Req r) {
		long uid = r.l("userid");
		Map<String, Object> g = r.l("groupid") > 0 ? one("groups", -1, "id", r.l("groupid"))
				: one("groups", -1, "msgboardId", r.l("msgboardid"));
		if (g == null) {
			return map("exception", map("message", "No such chat group", "code", "404"));
		}
		Object board = g.get("msgboardId");
		if ("add".equals(r.s("action")) && !r.s("body").isEmpty()) {
			add("messages", num(g.get("_conf")), map("msgboardId", board, "userId", uid, "subject", r.s("subject"),
					"body", r.s("body"), "createTime", now(), "createTimeSecs", System.currentTimeMillis() / 1000,
					"deletedByUserId", 0, "syncTime", now()));
		}
		long since = parseTime(r.s("since"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : find("messages", -1, "msgboardId", board)) {
			if (changed(m, since)) {
				out.add(m);
			}
		}
		Map<String, Object> me = one("members", -1, "groupId", g.get("id"), "memberUserId", uid);
		if (me != null) {
			me.put("_read", System.currentTimeMillis());
		}
		return resp("messages", out, "syncTime", now());
	}

	/** Score rows of one type (ranked) or of one user, joined with the users. */
	private List<Map<String, Object>> scores(long c, long type, long uid) {
		List<Map<String, Object>> all = find("scores", c);
		all.sort((a, b) -> Long.compare(num(b.get("score")), num(a.get("score"))));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : all) {
			int rank = 1;
			for (Map<String, Object> o : all) {
				rank += num(o.get("scoreTypeId")) == num(s.get("scoreTypeId")) && num(o.get("score")) > num(s.get("score")) ? 1 : 0;
			}
			if ((type == 0 || num(s.get("scoreTypeId")) == type) && (uid == 0 || num(s.get("userId")) == uid)) {
				Map<String, Object> v = withUser(s, "userId", null);
				v.put("rank", rank);
				out.add(v);
			}
		}
		return out;
	}

	/** The first part of a multipart upload, or the whole body. */
	private static byte[] part(Req r) {
		int b = r.type.indexOf("boundary=");
		if (b < 0) {
			return r.body;
		}
		String text = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf("\r\n--" + r.type.substring(b + 9).replace("\"", ""), start);
		return text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
	}
}
