// Stands in for the conference web server (the ws*.do endpoints under SERVER_ROOT): state in memory, seeded from seed.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	static final String[] TABLES = { "wstoc", "toc", "wsmiscitems", "miscItems", "wssurveys", "surveyIndicators",
			"wsusers", "users", "wsattendees", "attendees", "wsexhibitors", "exhibitors", "wssessions", "sessions",
			"wspresentation", "presentations", "wstracktype", "trackTypes", "wsinfodesk", "infodesks", "wsinfoqna", "qnas",
			"wsattendeebadge", "abs", "wssponsorlevels", "sponsorLevels", "wstracks", "tracks", "wstalks", "talks",
			"wsfloormaps", "floormaps", "wslocations", "locations", "wsad", "ads", "wscategory", "categories",
			"wsexhicategory", "ecs", "wssessioncategory", "scs", "wscategorytype", "cts", "wsfunction", "functions",
			"wsproduct", "products", "wsattachment", "attachments", "wsconfsurvey", "surveys", "wsexhibitorstaff", "staffs",
			"wsgroups", "groups", "wsgroupperms", "groupPermissions" };
	static final String[] PROFILE = { "email1", "email2", "company", "title", "phone", "cellphone", "url", "linkedin",
			"twitter", "facebook", "bio", "addrStreet1", "addrStreet2", "addrCity", "addrState", "addrZip", "addrCountry" };
	static final Object LOCK = new Object();
	static final Map<String, String> tableOf = new HashMap<>();
	static final Map<String, String> mod = new HashMap<>();
	static final Map<Integer, Integer> pendingLogins = new HashMap<>();
	static final Map<String, JSONObject> signups = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static final Map<Integer, JSONObject> shakers = new HashMap<>();
	static final Map<String, byte[]> photos = new HashMap<>();
	static final Random rnd = new Random();
	static JSONObject S;
	static File base;
	static long lastMs;
	static int seq = 7000;

	static class Err extends RuntimeException {
		final String code;

		Err(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Req {
		String method, path, ctype;
		byte[] body;
		final Map<String, List<String>> q = new LinkedHashMap<>();

		String p(String k) {
			List<String> l = q.get(k);
			return l == null ? null : l.get(0);
		}

		List<String> all(String k) {
			List<String> l = q.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		int i(String k) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (Exception e) {
				return -1;
			}
		}

		String need(String k) {
			String v = p(k);
			if (v == null || v.trim().isEmpty())
				throw new Err("Missing", k + " is required");
			return v.trim();
		}

		int num(String k) {
			need(k);
			int v = i(k);
			if (v < 0)
				throw new Err("Invalid", k + " must be a number");
			return v;
		}

		void parse(String raw) {
			if (raw == null)
				return;
			for (String t : raw.split("&")) {
				int e = t.indexOf('=');
				if (e > 0)
					q.computeIfAbsent(dec(t.substring(0, e)), x -> new ArrayList<String>()).add(dec(t.substring(e + 1)));
			}
		}
	}

	public static void main(String[] a) throws Exception {
		int port = Integer.parseInt(a[0]);
		base = a.length > 1 ? new File(a[1])
				: new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
		S = new JSONObject(new String(Files.readAllBytes(new File(base, "seed.json").toPath()), StandardCharsets.UTF_8));
		String t0 = now();
		for (int i = 0; i < TABLES.length; i += 2) {
			tableOf.put(TABLES[i] + ".do", TABLES[i + 1]);
			mod.put(TABLES[i + 1], t0);
		}
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		h.createContext("/", StubServer::handle);
		h.setExecutor(Executors.newFixedThreadPool(8));
		h.start();
		System.out.println("listening on " + port);
	}

	static void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			if (r.path.equals("/confpal") || r.path.startsWith("/confpal/"))
				r.path = r.path.substring(8);
			r.ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			r.body = ex.getRequestBody().readAllBytes();
			if (!r.ctype.contains("multipart"))
				r.parse(new String(r.body, StandardCharsets.UTF_8));
			r.parse(ex.getRequestURI().getRawQuery());
			System.out.println(r.method + " " + ex.getRequestURI());
			Object out;
			synchronized (LOCK) {
				try {
					out = route(r);
					if (out instanceof JSONObject)
						out = new JSONObject().put("response", out);
				} catch (Err e) {
					out = new JSONObject().put("exception", o("code", e.code, "message", e.getMessage()));
				} catch (org.json.JSONException e) {
					out = new JSONObject().put("exception", o("code", "Invalid", "message", e.getMessage()));
				}
			}
			byte[] b = out == null ? null : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			String n = r.path.toLowerCase();
			ex.getResponseHeaders().set("Content-Type", out instanceof JSONObject || out instanceof String ? "application/json; charset=utf-8"
					: n.endsWith(".pdf") || n.contains("attachment") ? "application/pdf" : "image/png");
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e2) {
			}
		} finally {
			ex.close();
		}
	}

	static Object route(Req r) {
		String p = r.path;
		if (p.startsWith("/data/")) {
			String[] s = p.substring(6).split("/", 2);
			JSONObject c = S.getJSONObject("conference");
			boolean known = s.length == 2 && (s[0].equalsIgnoreCase(c.optString("cid")) || s[0].equalsIgnoreCase(c.optString("name")));
			for (Object a : S.getJSONArray("apps"))
				known |= s[0].equalsIgnoreCase(((JSONObject) a).optString("name"));
			return known && s.length == 2 ? file(s[1]) : null;
		}
		String n = p.substring(p.lastIndexOf('/') + 1);
		String action = r.p("action") == null ? "" : r.p("action");
		switch (n) {
		case "wsapp.do": {
			String name = r.need("name");
			for (Object x : S.getJSONArray("apps")) {
				JSONObject a = (JSONObject) x;
				if (a.getString("name").equalsIgnoreCase(name))
					return o("type", a.get("type"), "target", a.get("target"), "app", o("type", a.get("type"), "target", a.get("target"), "status", 1));
			}
			throw new Err("NotFound", "Unknown app " + name);
		}
		case "wsconference.do": {
			JSONArray list = new JSONArray();
			if (action.equals("list")) {
				for (JSONObject c : confs())
					if (r.need("orgname").equalsIgnoreCase(c.optString("_org")))
						list.put(pub(c));
				if (list.isEmpty())
					throw new Err("NotFound", "Unknown organizer " + r.p("orgname"));
				return o("conferences", list);
			}
			String name = r.need("name");
			for (JSONObject c : confs())
				if (name.equalsIgnoreCase(c.optString("cid")) || name.equalsIgnoreCase(c.optString("name")) || name.equals(c.optString("id")))
					return pub(c).put("conference", pub(c));
			throw new Err("NotFound", "Conference not found");
		}
		case "wsconfig.do": {
			JSONObject c = conf(r);
			return o("items", c.has("_config") ? c.getJSONArray("_config") : S.getJSONArray("config"), "syncTime", now());
		}
		case "wsdatastatus.do": {
			conf(r);
			String ts = ts(r);
			int changes = 0;
			for (String t : mod.keySet())
				changes += changed(t, ts) ? 1 : 0;
			return o("changes", changes, "since", ts, "syncTime", now());
		}
		case "wsdata.do": {
			conf(r);
			String ts = ts(r);
			JSONObject d = new JSONObject();
			for (String t : mod.keySet())
				d.put(t, changed(t, ts) && first(r) ? rows(t) : new JSONArray());
			return o("syncTime", now(), "data", d);
		}
		case "wsslides.do":
		case "wsannouncements.do": {
			String root = n.substring(2, n.length() - 3);
			return o(root, first(r) ? pubAll(S.getJSONArray(root)) : new JSONArray(), "syncTime", now());
		}
		case "wsslot.do": {
			// an exhibitor's slots that no other user holds (exhid), the user's team's (staff) or the user's reserved ones; status: the user's reservation
			conf(r);
			int uid = r.i("userid");
			JSONArray out = new JSONArray();
			for (Object x : S.getJSONArray("slots")) {
				JSONObject sl = new JSONObject(((JSONObject) x).toMap()).put("status", 0);
				for (Object y : S.getJSONArray("reservations"))
					if (((JSONObject) y).optInt("slotId") == sl.getInt("id") && ((JSONObject) y).optInt("userId") == uid)
						sl.put("status", ((JSONObject) y).optInt("status"));
				boolean team = false;
				for (Object y : tbl("staffs"))
					team |= ((JSONObject) y).optInt("userId") == uid && ((JSONObject) y).optInt("exhibitorId") == sl.optInt("exhibitorId");
				if (r.p("exhid") != null ? sl.optInt("exhibitorId") == r.num("exhid") && !held(sl.getInt("id"), uid) : r.p("staff") != null ? team : sl.getInt("status") > 0)
					out.put(sl);
			}
			return o("slots", out);
		}
		case "wslogin.do":
			return login(r);
		case "wspassword.do": {
			Integer id = pendingLogins.get(r.i("sid"));
			if (id == null)
				return o("result", 1, "message", "Your sign-in has expired, please enter your login name again");
			String pw = r.p("password");
			if (pw == null || pw.isEmpty())
				return o("result", 1, "message", "Please enter your password");
			JSONObject u = user(id);
			if (!pw.equals(u.optString("_pwd")))
				return o("result", 1, "message", "Invalid password");
			pendingLogins.remove(r.i("sid"));
			return loggedIn(u);
		}
		case "wschangepwd.do": {
			JSONObject u = needUser(r, "userid");
			u.put("_pwd", r.need("password")).put("_mustChange", false);
			return userResp(u);
		}
		case "wsloginhelp.do": {
			String email = r.need("email");
			if (byEmail(email).isEmpty())
				return o("message", "No account was found for " + email);
			// No e-mail goes out here: only a log row is added, although the reply says the
			// instructions were sent.
			S.getJSONArray("logs").put(o("function", "login help", "objid", email, "time", now()));
			return o("message", "Password instructions were sent to " + email);
		}
		case "wssignup.do":
			return signup(r);
		case "wsuserprofile.do": {
			JSONObject u = user(r.i("userid"));
			if (u == null)
				return o("result", -1, "message", "Unknown user");
			if (r.p("data") == null)
				return o("result", -1, "message", "No profile data");
			JSONObject d = new JSONObject(r.p("data"));
			for (String k : PROFILE)
				if (d.has(k))
					u.put(k.equals("company") ? "organization" : k, d.optString(k));
			touch("users");
			return o("result", 0, "message", "Profile saved");
		}
		case "wsusericon.do": {
			if (!action.equals("upload"))
				return user(r.i("userid")) == null ? null : file(user(r.i("userid")).optString("photo"));
			JSONObject u = needUser(r, "userid");
			byte[] img = upload(r);
			if (img.length == 0)
				return o("result", 0, "message", "No photo received");
			String name = (u.optString("firstName") + u.optString("lastName")).replaceAll("[^A-Za-z0-9]", "") + u.get("id") + "-" + (++seq) + ".png";
			photos.put(name, img);
			u.put("photo", name);
			touch("users");
			return o("result", 1, "photo", name, "photoFile", name);
		}
		case "wssyncfavopeople.do":
			return favorites(r, "favoritePeople", "favoriteUserId");
		case "wssyncfavosession.do":
			return favorites(r, "favoriteSessions", "sessionId");
		case "wssyncfavoexhibitor.do":
			return favorites(r, "favoriteExhibitors", "exhibitorId");
		case "wssyncnote.do":
			return notes(r);
		case "wsscorecard.do": {
			JSONArray in = new JSONObject(r.need("data")).optJSONArray("scorecards"), ids = new JSONArray();
			if (in == null)
				throw new Err("Missing", "scorecards are required");
			for (Object x : in) {
				JSONObject sc = (JSONObject) x;
				if (find(tbl("surveyIndicators"), "surveyId", sc.opt("surveyId")) == null)
					continue;
				JSONArray all = S.getJSONArray("scorecards");
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject o = all.getJSONObject(i);
					if (same(o, sc, "surveyId", "userId", "objectType", "objectId") && (sc.optInt("userId") > 0 || same(o, sc, "deviceId")))
						all.remove(i);
				}
				all.put(sc.put("receiveTime", now()));
				ids.put(sc.opt("scorecardId"));
			}
			return o("scorecardIds", ids);
		}
		case "wssavecapture.do": {
			int capid = r.num("capid");
			JSONObject c = o("id", nextId(S.getJSONArray("captures")), "clientCapId", capid, "captureTime", now());
			for (String k : new String[] { "userid", "confid", "method", "otype", "oid", "ttype", "tid", "data" })
				c.put(k, r.p(k) == null ? "" : r.p(k));
			S.getJSONArray("captures").put(c);
			System.out.println("capture " + c);
			return o("clientCapId", capid, "serverCapId", c.get("id"));
		}
		case "wsattendee.do": {
			conf(r);
			JSONObject a = find(tbl("attendees"), "id", r.num("attendeeid"));
			if (a == null)
				throw new Err("NotFound", "Unknown attendee");
			a.put("directoryOptout", r.num("diroptout"));
			touch("attendees");
			return o("result", 0, "directoryOptout", a.get("directoryOptout"));
		}
		case "wslog.do": {
			JSONObject l = o("function", r.need("function"), "time", now());
			for (String k : new String[] { "confid", "objid", "userid", "p" })
				l.put(k, r.p(k) == null ? "" : r.p(k));
			S.getJSONArray("logs").put(l);
			return o("result", 0);
		}
		case "wssendtoken.do": {
			String token = r.p("token"), key = r.p("app") + "/" + r.p("userid");
			if (token == null || token.isEmpty())
				return o("result", 0, "message", "token is required");
			System.out.println("push token " + action + " " + key + " " + token);
			if (action.equals("delete")) {
				tokens.remove(key);
				return o("result", 2, "message", "Token deleted");
			}
			if (!action.equals("update"))
				return o("result", 0, "message", "Unknown action " + action);
			tokens.put(key, token);
			return o("result", 1, "message", "Token saved");
		}
		case "wssendconnreq.do":
			return connect(r, action);
		case "wsconnrequest.do": {
			conf(r);
			int uid = r.i("touserid");
			JSONArray out = new JSONArray();
			for (Object x : S.getJSONArray("connRequests")) {
				JSONObject c = (JSONObject) x;
				if (uid > 0 && (c.optInt("fromUserId") == uid || c.optInt("toUserId") == uid && open(c)))
					out.put(c);
			}
			return o("requests", out, "syncTime", now());
		}
		case "wscontacts.do": {
			conf(r);
			int uid = needUser(r, "userid").getInt("id");
			JSONArray out = new JSONArray();
			for (Object x : S.getJSONArray("contacts")) {
				JSONObject c = (JSONObject) x;
				if (c.optInt("userId") == uid)
					out.put(new JSONObject(c.toMap()).put("status", 1).put("user", userPub(user(c.getInt("contactUserId")))));
			}
			return o("contacts", out, "syncTime", now());
		}
		case "wschatgroup.do":
			return chatGroup(r, action);
		case "wschatmsg.do": {
			JSONObject g = group(r.num("groupid"));
			int uid = needUser(r, "userid").getInt("id");
			if (member(g.getInt("id"), uid) == null)
				throw new Err("Denied", "Not a member of this group");
			int board = g.getInt("msgboardId");
			if (action.equals("add"))
				// subject: the stored name of the image that a message carries, whose body may then be empty
				S.getJSONArray("msgs").put(o("id", nextId(S.getJSONArray("msgs")), "userId", uid, "subject", r.p("subject") == null ? "" : r.p("subject"),
						"body", r.p("subject") == null || r.p("subject").isEmpty() ? r.need("body") : r.p("body") == null ? "" : r.p("body"), "msgboardId", board, "createTime", now()));
			String ts = ts(r);
			JSONArray out = new JSONArray();
			for (JSONObject m : msgs(board))
				if (m.getString("createTime").compareTo(ts) > 0)
					out.put(msgView(m));
			return o("msgs", out, "syncTime", now());
		}
		case "wsgroupmember.do":
			return groupMember(r, action);
		case "wsshakers.do": {
			conf(r);
			int uid = needUser(r, "userid").getInt("id");
			double lon = dbl(r.need("longitude")), lat = dbl(r.need("latitude"));
			shakers.put(uid, o("userId", uid, "latitude", lat, "longitude", lon, "ms", System.currentTimeMillis()));
			JSONArray out = new JSONArray();
			for (JSONObject s : shakers.values())
				if (s.getLong("ms") > System.currentTimeMillis() - 600000)
					out.put(o("userId", s.get("userId"), "latitude", s.get("latitude"), "longitude", s.get("longitude")));
			return o("shakers", out);
		}
		case "wsquestions.do":
		case "wssendquestion.do": {
			conf(r);
			int sid = r.num("sessionid");
			if (find(tbl("sessions"), "id", sid) == null)
				throw new Err("NotFound", "Unknown session");
			JSONArray qs = S.getJSONArray("questions"), out = new JSONArray();
			if (n.equals("wssendquestion.do")) {
				int uid = r.i("userid");
				if (uid > 0 && user(uid) == null)
					throw new Err("NotFound", "Unknown user");
				qs.put(o("id", nextId(qs), "sessionId", sid, "userId", Math.max(uid, 0), "body", r.need("question"), "status", 1, "createTime", now19()));
			}
			for (Object x : qs)
				if (((JSONObject) x).optInt("sessionId") == sid)
					out.put(x);
			return o("questions", out);
		}
		case "wsreservation.do": {
			int slot = r.num("slotid");
			if (find(S.getJSONArray("slots"), "id", slot) == null)
				throw new Err("NotFound", "Unknown slot");
			JSONArray out = new JSONArray();
			for (Object x : S.getJSONArray("reservations"))
				if (((JSONObject) x).optInt("slotId") == slot)
					out.put(x);
			if (action.equals("complete")) {
				JSONObject res = find(out, "id", r.num("resid"));
				if (res == null)
					throw new Err("NotFound", "Unknown reservation");
				res.put("status", 2).put("completionTime", now19());
			}
			if (action.equals("cancel")) {
				JSONObject res = find(out, "userId", needUser(r, "userid").getInt("id"));
				if (res != null && res.optInt("status") == 1)
					res.put("status", 0);
			}
			if (action.equals("reserve") && !held(slot, r.i("userid"))) {
				int uid = needUser(r, "userid").getInt("id");
				JSONObject res = find(out, "userId", uid);
				if (res == null) {
					S.getJSONArray("reservations").put(res = o("id", nextId(S.getJSONArray("reservations")), "slotId", slot, "userId", uid, "status", 0));
					out.put(res);
				}
				if (res.optInt("status") == 0)
					res.put("status", 1).put("reserveTime", now19());
			}
			return o("reservations", out);
		}
		case "wspostinfo.do": {
			JSONObject c = conf(r);
			String text = "I'm at " + c.getString("name");
			if (r.p("exhid") != null) {
				JSONObject e = find(tbl("exhibitors"), "id", r.num("exhid"));
				if (e == null)
					throw new Err("NotFound", "Unknown exhibitor");
				text += " visiting " + e.getString("name") + ", booth " + e.optString("boothNum");
			} else if (r.p("sessionid") != null) {
				JSONObject s = find(tbl("sessions"), "id", r.num("sessionid"));
				if (s == null)
					throw new Err("NotFound", "Unknown session");
				text += " attending \"" + s.getString("name") + "\"";
			} else
				text += " in " + c.optString("city");
			return o("message", "1".equals(r.p("media")) ? text + " #" + c.getString("cid") : text);
		}
		case "wsgetimage.do":
			return file(r.p("name"));
		case "wsimage.do": {
			if (!action.equals("upload"))
				return file(r.p("img"));
			// a chat image: stored and served back under the name answered as data, at the top level
			byte[] img = upload(r);
			String name = "chatimage-" + (++seq) + ".png";
			if (img.length > 0)
				photos.put(name, img);
			return (img.length == 0 ? o("ret", 0, "data", "", "desc", "No image received") : o("ret", 1, "data", name, "desc", "Image stored")).toString();
		}
		case "wsproductlogo.do": {
			JSONObject pr = find(tbl("products"), "id", r.i("productid"));
			return pr == null ? null : file(pr.optString("photo"));
		}
		case "wsproductattachment.do": {
			JSONObject at = find(tbl("attachments"), "id", r.i("aid"));
			return at == null ? null : file(at.optString("filePath"));
		}
		}
		String t = tableOf.get(n);
		if (t == null)
			return null;
		if (t.equals("users") && r.p("confid") == null)
			return userResp(needUser(r, "userid")).put("users", new JSONArray().put(userPub(needUser(r, "userid"))));
		if (t.equals("attachments") && !action.isEmpty()) {
			List<JSONObject> list = new ArrayList<>();
			for (Object x : tbl("attachments"))
				if (((JSONObject) x).optInt("attachmentlistId") == r.i("alid"))
					list.add((JSONObject) x);
			if (action.equals("slide"))
				return list.isEmpty() ? null : file(list.get(0).optString("filePath"));
			if (list.isEmpty())
				throw new Err("NotFound", "Unknown attachment list");
			long v = 0;
			for (JSONObject x : list)
				v = Math.max(v, secs(x.optString("uploadTime")));
			return o("timestamp", v);
		}
		return o(t, first(r) ? rows(t) : new JSONArray(), "syncTime", now());
	}

	static Object login(Req r) {
		String name = r.need("username");
		List<JSONObject> m = byEmail(name);
		int uid = r.i("userid");
		if (uid >= 0)
			m.removeIf(u -> u.getInt("id") != uid);
		if (m.isEmpty())
			return o("result", 1, "message", "Unknown login name " + name);
		if (m.size() > 1) {
			JSONArray us = new JSONArray();
			for (JSONObject u : m)
				us.put(o("id", u.get("id"), "status", 1, "name", name(u) + " (" + u.optString("organization") + ")"));
			return o("result", 2, "message", "Several accounts use " + name + ". Which one are you?", "users", us);
		}
		JSONObject u = m.get(0);
		if (u.optString("_pwd").isEmpty())
			return loggedIn(u);
		int sid = ++seq;
		pendingLogins.put(sid, u.getInt("id"));
		return o("result", 3, "sid", sid, "message", "Please enter your password");
	}

	static JSONObject loggedIn(JSONObject u) {
		boolean change = u.optBoolean("_mustChange") || u.optString("_pwd").equals(S.getJSONObject("conference").optString("defaultPasswd"));
		return userResp(u).put("result", 0).put("ticket", "t-" + u.get("id") + "-" + (++seq)).put("changepwd", change ? 1 : 0);
	}

	static Object signup(Req r) {
		conf(r);
		String email = r.p("email"), pwd = r.p("pwd"), code = r.p("code");
		if (email == null || email.trim().isEmpty() || pwd == null || pwd.isEmpty())
			return o("result", 2, "message", "E-mail and password are required");
		email = email.trim();
		if (!byEmail(email).isEmpty())
			return o("result", 0, "message", "An account for " + email + " already exists");
		JSONObject p = signups.get(email.toLowerCase());
		if (code != null && !code.trim().isEmpty()) {
			if (p == null)
				return o("result", 2, "message", "No sign-up is waiting for " + email);
			if (!code.trim().equals(p.getString("code")))
				return o("result", 2, "message", "Wrong verification code");
			JSONArray users = tbl("users"), atts = tbl("attendees");
			JSONObject u = o("id", nextId(users), "status", 1, "firstName", p.get("first"), "lastName", p.get("last"), "email", email,
					"email1", email, "organization", "", "title", "", "bio", "", "photo", "", "_pwd", pwd);
			users.put(u);
			atts.put(o("id", nextId(atts), "status", 1, "userId", u.get("id"), "functions", 0, "password", "", "directoryOptout", 0));
			touch("users");
			touch("attendees");
			signups.remove(email.toLowerCase());
			return userResp(u).put("result", 1).put("message", "Welcome, " + p.get("first") + "!");
		}
		String first = r.p("firstname"), last = r.p("lastname");
		if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty())
			return o("result", 2, "message", "First and last name are required");
		String c = p != null ? p.getString("code") : String.valueOf(100000 + rnd.nextInt(900000));
		signups.put(email.toLowerCase(), o("first", first.trim(), "last", last.trim(), "code", c));
		// No e-mail goes out here: the code is only printed to standard output, although the reply
		// says it was sent.
		System.out.println("signup code for " + email + ": " + c);
		return o("result", 1, "message", "A verification code was sent to " + email);
	}

	static Object favorites(Req r, String key, String field) {
		conf(r);
		int uid = needUser(r, "userid").getInt("id");
		JSONArray store = S.getJSONArray(key), out = new JSONArray();
		JSONArray in = r.p("data") == null ? null : new JSONObject(r.p("data")).optJSONArray("favorites");
		for (int i = 0; in != null && i < in.length(); i++) {
			int target = in.getJSONObject(i).optInt(field), interests = in.getJSONObject(i).optInt("interests");
			if (target <= 0)
				continue;
			JSONObject f = null;
			for (Object x : store)
				if (((JSONObject) x).optInt("userId") == uid && ((JSONObject) x).optInt(field) == target)
					f = (JSONObject) x;
			if (f == null)
				store.put(f = o("userId", uid, field, target));
			f.put("interests", interests);
		}
		for (Object x : store)
			if (((JSONObject) x).optInt("userId") == uid && ((JSONObject) x).optInt("interests") != 0)
				out.put(x);
		return o(key, out);
	}

	static Object notes(Req r) {
		conf(r);
		int uid = needUser(r, "userid").getInt("id"), type = r.num("type");
		if (type < 1 || type > 3)
			throw new Err("Invalid", "type must be 1, 2 or 3");
		JSONArray store = S.getJSONArray("notes"), out = new JSONArray();
		JSONArray in = r.p("data") == null ? null : new JSONObject(r.p("data")).optJSONArray("notes");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject n = in.getJSONObject(i);
			String body = n.optString("body");
			for (int j = store.length() - 1; j >= 0; j--) {
				JSONObject x = store.getJSONObject(j);
				if (x.optInt("userId") == uid && x.optInt("type") == type && x.optInt("objectId") == n.optInt("objectId"))
					store.remove(j);
			}
			if (!body.isEmpty())
				store.put(o("id", nextId(store), "userId", uid, "objectId", n.optInt("objectId"), "type", type, "body", body, "updateTime", now19()));
		}
		for (Object x : store)
			if (((JSONObject) x).optInt("userId") == uid && ((JSONObject) x).optInt("type") == type)
				out.put(x);
		return o("notes", out);
	}

	static Object connect(Req r, String action) {
		conf(r);
		JSONObject fm = needUser(r, "fmuserid"), to = needUser(r, "touserid");
		int f = fm.getInt("id"), t = to.getInt("id");
		if (f == t)
			throw new Err("Invalid", "Cannot connect to yourself");
		String msg = r.p("msg") == null ? "" : r.p("msg");
		if (msg.matches("(?s).*%[0-9A-Fa-f]{2}.*"))
			msg = dec(msg);
		JSONArray reqs = S.getJSONArray("connRequests");
		if (action.equals("req")) {
			JSONObject c = null;
			for (Object x : reqs)
				if (((JSONObject) x).optInt("fromUserId") == f && ((JSONObject) x).optInt("toUserId") == t && open((JSONObject) x))
					c = (JSONObject) x;
			if (c == null)
				reqs.put(c = o("id", nextId(reqs), "fromUserId", f, "toUserId", t, "sendCount", 0));
			c.put("personalMsg", msg).put("sendCount", c.getInt("sendCount") + 1).put("requestTime", now19());
			return o("result", 0, "message", "Your card was sent to " + name(to));
		}
		int n = 0;
		for (Object x : reqs) {
			JSONObject c = (JSONObject) x;
			boolean incoming = c.optInt("fromUserId") == t && c.optInt("toUserId") == f;
			if (open(c) && (incoming || action.equals("connect") && c.optInt("fromUserId") == f && c.optInt("toUserId") == t)) {
				c.put(action.equals("connect") ? "acceptTime" : "declineTime", now19());
				n++;
			}
		}
		if (action.equals("ignore")) {
			if (n == 0)
				throw new Err("NotFound", "No open request from " + name(to));
			return o("result", 0, "message", "Request from " + name(to) + " ignored");
		}
		if (!action.equals("connect"))
			throw new Err("Invalid", "Unknown action " + action);
		addContact(f, t);
		addContact(t, f);
		return o("result", 0, "message", "You are now connected with " + name(to));
	}

	static void addContact(int u, int c) {
		JSONArray cs = S.getJSONArray("contacts");
		for (Object x : cs)
			if (((JSONObject) x).optInt("userId") == u && ((JSONObject) x).optInt("contactUserId") == c)
				return;
		cs.put(o("id", nextId(cs), "userId", u, "contactUserId", c, "connection", 1));
	}

	static Object chatGroup(Req r, String action) {
		conf(r);
		int uid = needUser(r, "userid").getInt("id");
		JSONArray groups = tbl("groups");
		if (action.equals("get")) {
			List<String> gids = r.all("gid"), since = r.all("since");
			JSONArray out = new JSONArray();
			for (Object x : groups) {
				JSONObject g = (JSONObject) x;
				if (member(g.getInt("id"), uid) == null)
					continue;
				int k = gids.indexOf(String.valueOf(g.get("id")));
				out.put(groupView(g, uid, k >= 0 && k < since.size() ? since.get(k) : ""));
			}
			return o("groups", out, "syncTime", now());
		}
		if (!action.equals("create") || !"one2one".equals(r.p("type")))
			throw new Err("Invalid", "Unknown action " + action);
		int w = needUser(r, "withuser").getInt("id");
		if (w == uid)
			throw new Err("Invalid", "Cannot chat with yourself");
		JSONObject g = null;
		for (Object x : groups) {
			JSONObject y = (JSONObject) x;
			if (y.optInt("type") == 3 && member(y.getInt("id"), uid) != null && member(y.getInt("id"), w) != null)
				g = y;
		}
		if (g == null) {
			int board = 0;
			for (Object x : groups)
				board = Math.max(board, ((JSONObject) x).optInt("msgboardId"));
			groups.put(g = o("id", nextId(groups), "status", 1, "name", "", "description", "", "ownerUserId", uid, "type", 3,
					"visibility", 2, "enrollmentPolicy", 2, "msgboardId", board + 1, "userId", 0));
			addMember(g.getInt("id"), uid);
			addMember(g.getInt("id"), w);
		}
		return o("group", groupView(g, uid, ""), "members", members(g.getInt("id")));
	}

	static Object groupMember(Req r, String action) {
		JSONObject g = group(r.num("groupid"));
		int gid = g.getInt("id");
		if (action.equals("list"))
			return o("members", members(gid));
		int uid = needUser(r, "userid").getInt("id");
		JSONObject m = member(gid, uid);
		if (action.equals("join")) {
			if (m == null && g.optInt("enrollmentPolicy") != 1)
				throw new Err("Denied", "This group is by invitation only");
			return o("members", new JSONArray().put(m != null ? m : addMember(gid, uid)));
		}
		if (!action.equals("leave"))
			throw new Err("Invalid", "Unknown action " + action);
		if (m == null)
			throw new Err("NotFound", "Not a member of this group");
		JSONArray all = S.getJSONArray("members");
		for (int i = all.length() - 1; i >= 0; i--)
			if (all.get(i) == m)
				all.remove(i);
		return o("members", new JSONArray().put(new JSONObject(m.toMap()).put("status", 0)));
	}

	static JSONObject addMember(int gid, int uid) {
		JSONArray all = S.getJSONArray("members");
		JSONObject m = o("id", nextId(all), "status", 1, "groupId", gid, "memberUserId", uid, "joinTime", now19());
		all.put(m);
		return m;
	}

	static JSONObject member(int gid, int uid) {
		for (Object x : S.getJSONArray("members"))
			if (((JSONObject) x).optInt("groupId") == gid && ((JSONObject) x).optInt("memberUserId") == uid)
				return (JSONObject) x;
		return null;
	}

	static JSONArray members(int gid) {
		JSONArray out = new JSONArray();
		for (Object x : S.getJSONArray("members"))
			if (((JSONObject) x).optInt("groupId") == gid)
				out.put(x);
		return out;
	}

	static JSONObject group(int id) {
		JSONObject g = find(tbl("groups"), "id", id);
		if (g == null)
			throw new Err("NotFound", "Unknown group");
		return g;
	}

	static List<JSONObject> msgs(int board) {
		List<JSONObject> out = new ArrayList<>();
		for (Object x : S.getJSONArray("msgs"))
			if (((JSONObject) x).optInt("msgboardId") == board)
				out.add((JSONObject) x);
		return out;
	}

	static JSONObject msgView(JSONObject m) {
		String t = m.getString("createTime");
		return new JSONObject(m.toMap()).put("status", 1).put("createTime", t.substring(0, 19)).put("createTimeSecs", secs(t));
	}

	static JSONObject groupView(JSONObject g, int uid, String since) {
		JSONObject o = pub(g);
		int n = 0;
		String last = "";
		for (JSONObject m : msgs(g.getInt("msgboardId"))) {
			n += m.getString("createTime").compareTo(since) > 0 && m.optInt("userId") != uid ? 1 : 0;
			last = m.getString("createTime").compareTo(last) > 0 ? m.getString("createTime") : last;
		}
		if (g.optInt("type") == 3)
			for (Object x : members(g.getInt("id")))
				if (((JSONObject) x).optInt("memberUserId") != uid) {
					JSONObject other = user(((JSONObject) x).getInt("memberUserId"));
					o.put("userId", other.get("id")).put("name", name(other));
				}
		return o.put("since", since).put("newMsgs", uid > 0 ? n : 0).put("lastMsgTime", last.isEmpty() ? "" : last.substring(0, 19))
				.put("lastMsgTimeSecs", secs(last));
	}

	static JSONArray rows(String t) {
		JSONArray out = new JSONArray();
		for (Object x : tbl(t)) {
			JSONObject o = (JSONObject) x;
			if (t.equals("groups")) {
				if (o.optInt("type") != 3)
					out.put(groupView(o, 0, ""));
			} else
				out.put(t.equals("users") ? userPub(o) : pub(o));
		}
		return out;
	}

	static JSONObject userResp(JSONObject u) {
		return userPub(u).put("user", userPub(u));
	}

	static JSONObject userPub(JSONObject u) {
		JSONObject o = pub(u);
		return o.has("name") ? o : o.put("name", name(u));
	}

	static JSONObject pub(JSONObject o) {
		JSONObject c = new JSONObject();
		for (String k : o.keySet())
			if (!k.startsWith("_"))
				c.put(k, o.get(k));
		return c;
	}

	static JSONArray pubAll(JSONArray a) {
		JSONArray out = new JSONArray();
		for (Object x : a)
			out.put(pub((JSONObject) x));
		return out;
	}

	static JSONObject conf(Req r) {
		String id = r.need("confid");
		for (JSONObject c : confs())
			if (id.equals(c.optString("id")) || id.equalsIgnoreCase(c.optString("cid")))
				return c;
		throw new Err("NotFound", "Unknown conference " + id);
	}

	// the seeded conference, then the organiser's others, which have no tables yet
	static List<JSONObject> confs() {
		List<JSONObject> out = new ArrayList<>();
		out.add(S.getJSONObject("conference"));
		for (Object x : S.optJSONArray("otherConferences", new JSONArray()))
			out.add((JSONObject) x);
		return out;
	}

	static boolean first(Req r) {
		return conf(r) == S.getJSONObject("conference");
	}

	static JSONObject needUser(Req r, String k) {
		JSONObject u = user(r.num(k));
		if (u == null)
			throw new Err("NotFound", "Unknown user " + r.p(k));
		return u;
	}

	static JSONObject user(int id) {
		return find(tbl("users"), "id", id);
	}

	static List<JSONObject> byEmail(String e) {
		List<JSONObject> out = new ArrayList<>();
		for (Object x : tbl("users")) {
			JSONObject u = (JSONObject) x;
			if (e.trim().equalsIgnoreCase(u.optString("email")) || e.trim().equalsIgnoreCase(u.optString("email1"))
					|| e.trim().equalsIgnoreCase(u.optString("email2")))
				out.add(u);
		}
		return out;
	}

	static String name(JSONObject u) {
		return u.optString("firstName") + " " + u.optString("lastName");
	}

	static boolean open(JSONObject c) {
		return !c.has("acceptTime") && !c.has("declineTime") && !c.has("withdrawTime");
	}

	static boolean same(JSONObject a, JSONObject b, String... keys) {
		for (String k : keys)
			if (!String.valueOf(a.opt(k)).equals(String.valueOf(b.opt(k))))
				return false;
		return true;
	}

	static JSONArray tbl(String t) {
		return S.getJSONObject("tables").getJSONArray(t);
	}

	// a slot that another user has reserved or met in is not free
	static boolean held(int slot, int uid) {
		for (Object x : S.getJSONArray("reservations"))
			if (((JSONObject) x).optInt("slotId") == slot && ((JSONObject) x).optInt("userId") != uid && ((JSONObject) x).optInt("status") > 0)
				return true;
		return false;
	}

	static JSONObject find(JSONArray a, String k, Object v) {
		for (Object x : a)
			if (String.valueOf(((JSONObject) x).opt(k)).equals(String.valueOf(v)))
				return (JSONObject) x;
		return null;
	}

	static int nextId(JSONArray a) {
		int m = 0;
		for (Object x : a)
			m = Math.max(m, ((JSONObject) x).optInt("id"));
		return m + 1;
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static byte[] file(String name) {
		if (name == null || photos.containsKey(name))
			return name == null ? null : photos.get(name);
		File f = new File(base, "files/" + name);
		try {
			return name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile() ? null
					: Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] upload(Req r) {
		int b = r.ctype.indexOf("boundary=");
		if (b < 0)
			return r.body;
		String s = new String(r.body, StandardCharsets.ISO_8859_1);
		String sep = "--" + r.ctype.substring(b + 9).replace("\"", "").split(";")[0].trim();
		for (String part : s.split(java.util.regex.Pattern.quote(sep))) {
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0 && part.substring(0, h).contains("filename=")) {
				String data = part.substring(h + 4);
				return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return new byte[0];
	}

	static void touch(String t) {
		mod.put(t, now());
	}

	static boolean changed(String t, String ts) {
		return ts.isEmpty() || mod.get(t).compareTo(ts) > 0;
	}

	static String ts(Req r) {
		return r.p("timestamp") == null ? "" : r.p("timestamp").trim();
	}

	static synchronized String now() {
		lastMs = Math.max(System.currentTimeMillis(), lastMs + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(lastMs);
	}

	static String now19() {
		return now().substring(0, 19);
	}

	static long secs(String t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.substring(0, 19)).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			throw new Err("Invalid", "Not a number: " + s);
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
