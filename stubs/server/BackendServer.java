package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the player's backend servers, which can't be had. It answers, on this machine, the
 * phone API (client.Request: /vi/player/login, loginspace, specllist, search, drama, xyzplay, ...)
 * and the TV endpoints (http/*Util: hotevent, chasels, timezone, collectionls, wsurl, tvworld, ...)
 * with XML computed from the request and from a small data file of sample channels, programmes,
 * episodes and users (stubs/server/catalog.txt). Paging, keyword search, detail and episodes are
 * read from that file; favourites, play records, comments, registrations and sessions are kept in
 * memory per user. Login checks the user list against the MD5 of the password the app sends (a
 * wrong or missing one is refused), sign-in through third parties is refused, and every fee reply
 * says unpaid (fee videos play only their preview fragments). Notifications (qnt) are built from
 * the catalog, less the ones the client reported as had (rpqnt). Any cipher is accepted: an
 * unknown one is a guest. It also serves the pictures ([shost]) and the video fragments (with Range) the replies
 * name.
 *
 * The code's host names stay as they are; stubs/server/hosts (for -Djdk.net.hosts.file) maps them
 * to 127.0.0.1, and the server listens on the ports the URLs name (80 and 3388), and on 3389 for
 * the QR login's WebSocket, which waits (nobody scans a code here). A TV that signed in is known
 * by its device cipher.
 * Start: java stubs/server/BackendServer.java [catalog file] (JDK 11+ runs the source directly).
 */
public class BackendServer {

	public static final int[] PORTS = { 80, 3388 };

	/** The QR login's WebSocket (wsurl names it) has a port of its own: the JDK HttpServer can't upgrade. */
	public static final int WS_PORT = 3389;

	private static final String HOST = "http://v.media.example/vi";

	private static final String SHOST = "http://v.media.example/vi/pic";

	/** The LeTV SDK's API (LetvHttpApi.API_HOST). */
	private static final String LETV_API = "http://api.letv.example/mobile/";

	private static final int PAGE_SIZE = 18;

	private static final int EPISODES_PER_GROUP = 20;

	/** Length of each generated video fragment, and fragments per episode. */
	private static final int FRAGMENT_BYTES = 64 * 1024;

	private static final int FRAGMENTS = 2;

	private static BackendServer sRunning;

	private final List<String[]> mChannels = new ArrayList<String[]>();

	private final List<Programme> mProgrammes = new ArrayList<Programme>();

	private final List<String> mHotwords = new ArrayList<String>();

	private final List<String[]> mApps = new ArrayList<String[]>();

	/** The legal notices (notice records) the declaration reply sends, by the page type they are for. */
	private final List<String[]> mNotices = new ArrayList<String[]>();

	/** The fee programmes' prices (price records) and the packages they are sold in. */
	private final Map<Long, String[]> mPrices = new HashMap<Long, String[]>();

	private final List<String[]> mPackages = new ArrayList<String[]>();

	/** The update the catalog announces (its update record), or null. */
	private String[] mUpdate;

	/** userid -> user; seqid (the session cipher) -> user. */
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();

	private final Map<String, User> mSessions = new HashMap<String, User>();

	/** videoid -> comments. */
	private final Map<Long, List<String[]>> mComments = new HashMap<Long, List<String[]>>();

	/** cipher (a user's or a guest's) -> notification ids the client reported as had (rpqnt). */
	private final Map<String, List<String>> mNotified = new HashMap<String, List<String>>();

	private final List<HttpServer> mServers = new ArrayList<HttpServer>();

	private java.net.ServerSocket mWebSocket;

	private int mNextSeq = 1;

	static class Programme {
		long videoid;
		int clid;
		String name, year, area, type, director, actors, score, desc;
		boolean fee;
		int episodes;
		/** A third-party programme's page (a LeTV or Sohu source), played by that party's player. */
		String ourl = "";
	}

	static class User {
		String userid, pwd, nickname, gender, seqid, pic = "";
		/** videoid -> record fields, in the order they were added. */
		final Map<Long, long[]> favourites = new LinkedHashMap<Long, long[]>();
		final Map<Long, long[]> records = new LinkedHashMap<Long, long[]>();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? args[0] : "stubs/server/catalog.txt");
		server.listen(PORTS);
		System.out.println("BackendServer listening on ports 80 and 3388, its WebSocket on " + WS_PORT);
	}

	/**
	 * Starts a server in this process unless one already runs (here or in another process on
	 * the same ports). For tests.
	 */
	public static synchronized void ensureRunning(String catalog) throws IOException {
		if (sRunning != null) {
			return;
		}
		BackendServer server = new BackendServer(catalog);
		try {
			server.listen(PORTS);
			sRunning = server;
		} catch (BindException e) {
			server.stop();
		}
	}

	public BackendServer(String catalog) throws IOException {
		for (String line : Files.readAllLines(new File(catalog).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "channel":
				mChannels.add(f);
				break;
			case "programme":
				Programme p = new Programme();
				p.videoid = Long.parseLong(f[1]);
				p.clid = Integer.parseInt(f[2]);
				p.name = f[3];
				p.year = f[4];
				p.area = f[5];
				p.type = f[6];
				p.director = f[7];
				p.actors = f[8];
				p.score = f[9];
				p.fee = "1".equals(f[10]);
				p.episodes = Integer.parseInt(f[11]);
				p.desc = f[12];
				p.ourl = f.length > 13 ? f[13] : "";
				mProgrammes.add(p);
				break;
			case "user":
				User u = new User();
				u.userid = f[1];
				u.pwd = f[2];
				u.nickname = f[3];
				u.gender = f[4];
				u.seqid = f[5];
				mUsers.put(u.userid, u);
				mSessions.put(u.seqid, u);
				break;
			case "hotword":
				mHotwords.add(f[1]);
				break;
			case "app":
				mApps.add(f);
				break;
			case "notice":
				mNotices.add(f);
				break;
			case "price":
				mPrices.put(Long.parseLong(f[1]), f);
				break;
			case "package":
				mPackages.add(f);
				break;
			case "update":
				mUpdate = f;
				break;
			default:
				break;
			}
		}
	}

	public void listen(int... ports) throws IOException {
		for (int port : ports) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			mServers.add(server);
		}
		final java.net.ServerSocket ws = new java.net.ServerSocket(WS_PORT, 50, java.net.InetAddress.getByName("127.0.0.1"));
		mWebSocket = ws;
		daemon(() -> {
			try {
				while (true) {
					java.net.Socket socket = ws.accept();
					daemon(() -> webSocket(socket));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public void stop() {
		for (HttpServer server : mServers) {
			server.stop(0);
		}
		mServers.clear();
		try {
			if (mWebSocket != null) {
				mWebSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "BackendServer-ws");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * One connection to the QR login's WebSocket (AmayaWSClient): the RFC 6455 handshake, then it
	 * stays open, answering pings and a close, until the client leaves. Nobody scans a code here, so
	 * no sign-in is ever pushed on it.
	 */
	private static void webSocket(java.net.Socket socket) {
		try (java.net.Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String request = line(in), key = null;
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				if (h.toLowerCase().startsWith("sec-websocket-key:")) {
					key = h.substring(18).trim();
				}
			}
			if (key == null || !request.startsWith("GET /vi/player/ws")) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			byte[] accept = java.security.MessageDigest.getInstance("SHA-1")
					.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
			out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
					+ Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			java.io.DataInputStream frames = new java.io.DataInputStream(in);
			while (true) {
				int op = frames.readUnsignedByte() & 0x0F, b1 = frames.readUnsignedByte(), len = b1 & 0x7F;
				len = len == 126 ? frames.readUnsignedShort() : len == 127 ? (int) frames.readLong() : len;
				byte[] mask = new byte[(b1 & 0x80) != 0 ? 4 : 0], data = new byte[len];
				frames.readFully(mask);
				frames.readFully(data);
				for (int i = 0; i < data.length && mask.length > 0; i++) {
					data[i] ^= mask[i % 4];
				}
				if (op == 0x8 || op == 0x9) {
					// a close is answered and ends the connection, a ping gets its pong
					out.write(new byte[] { (byte) (op == 0x8 ? 0x88 : 0x8A), (byte) data.length });
					out.write(data);
					out.flush();
					if (op == 0x8) {
						return;
					}
				}
			}
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			// the client left
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				throw new java.io.EOFException();
			}
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	// DISPATCH //

	private void serve(HttpExchange exchange) throws IOException {
		try {
			// GetUserCollectPlayRecord asks for //venus-interface/...: a leading "//" would read as a host
			URI uri = URI.create(exchange.getRequestURI().toString().replaceFirst("^//+", "/"));
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				readAll(exchange.getRequestBody());
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/vi/apk/") || name.equals("download.php")) {
				// the update's APK, and the market APK of the update SDK's host
				apk(exchange, path.startsWith("/vi/apk/") ? name : q.get("package") + ".apk");
				return;
			}
			if (path.startsWith("/vi/pic/")) {
				picture(exchange, name);
				return;
			}
			if (path.startsWith("/vi/media/")) {
				if (!q.containsKey("fmt")) {
					fragment(exchange, name);
					return;
				}
				// the app's client asking about a typed address of a video (OnlinePlayActivity)
				q.put("url", HOST + path.substring(3));
				name = "netplay";
			}
			if ("netplay".equals(name) && q.containsKey("go")) {
				// a netplay address: with the cookie of its reply, a 302 to the video
				boolean known = cookie(q.get("go")).equals(exchange.getRequestHeaders().getFirst("Cookie"));
				if (known) {
					exchange.getResponseHeaders().set("Location", q.get("go"));
				}
				send(exchange, known ? 302 : 403, "text/plain", new byte[0], null);
				return;
			}
			String xml;
			synchronized (this) {
				xml = reply(path, name, q);
			}
			if (xml == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
			} else {
				send(exchange, 200, (xml.startsWith("{") ? "application/json" : "text/xml") + "; charset=utf-8",
						xml.getBytes(StandardCharsets.UTF_8), null);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private String reply(String path, String name, Map<String, String> q) {
		User user = mSessions.get(q.getOrDefault("cipher", ""));
		if (path.contains("/venus-interface/")) {
			return tvCollection(user, q);
		}
		if (path.startsWith("/mobile/")) {
			return letv(name, q);
		}
		switch (name) {
		// phone API
		case "login": return login();
		case "loginspace": return loginspace(user, q);
		case "regspace": return regspace(q);
		case "binduser": return error("130", "不支持第三方帐号绑定");
		case "updateuser": return updateuser(user, q);
		case "updateuserinfo": return updateuserinfo(user, q);
		case "updatepic": return updatepic(user, q);
		case "vb": return user == null ? error("101", "未登录") : ok("<vb>0</vb><faceurl>" + esc(user.pic) + "</faceurl>");
		case "collection": return collection(user, q);
		case "collectionls": return collectionls(user, q);
		case "hotspot": return hotspot();
		case "topspot": return topspot(q);
		case "specllist": return specllist(q);
		case "search": return search(q);
		case "hotword": return hotword();
		case "seetmp": return seetmp(q);
		case "soft": return soft(q);
		case "drama": return drama(q);
		case "xyzplay": return xyzplay(q);
		case "netplay": return netplay(q);
		case "vgdetail": return vgdetail(user, q);
		case "linkvideo":
		case "flinkvideo":
		case "rcmd": return rcmd(q);
		case "commentlist": return commentlist(q);
		case "comment": return comment(user, q);
		case "declaration": return declaration();
		case "packagedetail": return packagedetail(q);
		case "buyvideo": return buyvideo(q);
		case "getfeevideo": return ok("").replace("<rst>", "<rst count=\"0\" clurl=\"\">");
		case "recordlist": return ok("<consumelist></consumelist><chargelist></chargelist>");
		case "us": return ok("<state>0</state><seqid>" + (user == null ? "" : user.seqid) + "</seqid>");
		case "qnt": return qnt(user, q);
		case "ebpbyv": return ebpbyv(user);
		case "ebpvb": return ebpvb(user);
		case "rpqnt": return rpqnt(q);
		case "mnset":
		case "dl":
		case "fb":
		case "rpt":
		case "report": return ok("");
		case "softupdate": return "json".equals(q.get("fmt")) ? softupdate(true) : ok(softupdate(false));
		// TV endpoints
		case "hotevent": return tv(cntList("cnt", programmes(0, null), "infopic", "posterpic"));
		case "chasels": return tvChase(user);
		case "getusers": return tv(users());
		case "nearperson": return tv(nearperson());
		case "timezone": return tv(timezone(user));
		case "friendlogo": return tv(cntList("cnt", programmes(0, null), "logo"));
		case "wsurl": return tv("<url>ws://ws-api.example:" + WS_PORT + "/vi/player/ws</url><code>" + (mNextSeq++) + "</code>");
		case "tvworld": return tv("<flag>0</flag><url></url>");
		default: return null;
		}
	}

	// USERS //

	private String login() {
		StringBuilder b = new StringBuilder("<mns>");
		for (String[] c : mChannels) {
			b.append("<mn id=\"").append(c[1]).append("\" name=\"").append(esc(c[2]))
					.append("\" url=\"[host]/player/").append("16".equals(c[3]) ? "topspot" : "specllist")
					.append("?clid=").append(c[1]).append("\" custom=\"1\" isnew=\"0\" isshow=\"1\" showtype=\"").append(c[3]).append("\"/>");
		}
		b.append("</mns><posters times=\"1\">");
		Programme p = mProgrammes.get(0);
		b.append("<poster name=\"").append(esc(p.name)).append("\" pic=\"[shost]/poster_").append(p.videoid)
				.append(".png\" url=\"").append(detailUrl(p)).append("\" utp=\"1\" time=\"3\"/>");
		b.append("</posters><weixinurl></weixinurl>").append(softupdate(false));
		return ok(b.toString());
	}

	/**
	 * The update the catalog announces: its version, text, flag (0 optional, 1 forced) and buttons
	 * (btns 0-3 a normal dialog, 4 the one with the smart update), shown on the home screen
	 * (position 0) at once, and its APK. Without one, flag "2" (no newer version), nothing to
	 * download. As XML (in login and softupdate) or, for FoneDataReportService, as JSON.
	 */
	private String softupdate(boolean json) {
		String[] u = mUpdate != null ? mUpdate : new String[] { "update", "", "", "", "2", "0", "", "", "" };
		String url = mUpdate != null ? HOST + "/apk/" + u[2] : "";
		if (json) {
			return "{\"softupdate\":{\"updateflag\":\"" + u[4] + "\",\"updateurl\":\"" + url + "\",\"name\":\""
					+ u[1].replace("\"", "\\\"") + "\",\"updatedesc\":\"" + u[3].replace("\"", "\\\"") + "\"}}";
		}
		return "<softupdate updateflag=\"" + u[4] + "\" updateurl=\"" + esc(url) + "\" name=\"" + esc(u[1])
				+ "\" updatedesc=\"" + esc(u[3]) + "\" hitday=\"0\" t=\"0\" position=\"" + (mUpdate != null ? 0 : -1)
				+ "\"><btn btns=\"" + u[5] + "\" btnjumplabel=\"" + esc(u[6]) + "\" btncancellabel=\"" + esc(u[7])
				+ "\" btnthirdlabel=\"" + esc(u[8]) + "\"/></softupdate>";
	}

	private String loginspace(User current, Map<String, String> q) {
		int type = parseInt(q.get("type"), 1);
		if (type == -1) {
			return ok("");
		}
		if (q.containsKey("data")) {
			return tvLoginspace(type, q);
		}
		if (type != 1) {
			return error("120", "第三方帐号登录不可用");
		}
		String userid = q.get("userid");
		User user;
		if (userid == null) {
			user = current;
			if (user == null) {
				return error("117", "登录已失效");
			}
		} else {
			user = mUsers.get(userid);
			if (user == null) {
				return error("111", "帐号不存在");
			}
			// the app sends the MD5 (hex) of the password; none at all is no match either
			if (q.get("pwd") == null || !md5(user.pwd).equalsIgnoreCase(q.get("pwd"))) {
				return error("110", "密码错误");
			}
		}
		return userReply(user);
	}

	/**
	 * The TV's loginspace (SelfInfoRequest): the account comes as data, a JSON object in AES under
	 * the protocol's key (as the app's FoneUtility.encrypt makes it). A seqid names the session (user
	 * info, a sign-in from a phone, the sign-in at start); else type 1 signs in with userid and the
	 * MD5 of the password. TvLoginView handles 104 (refused) and 102 (session gone). The device's
	 * cipher, which the TV's other requests send in place of a seqid, stands for the user from then on.
	 */
	private String tvLoginspace(int type, Map<String, String> q) {
		String json = tvData(q.get("data"));
		User user;
		if (!jsonField(json, "seqid").isEmpty()) {
			user = mSessions.get(jsonField(json, "seqid"));
			if (user == null) {
				return error("102", "登录已失效");
			}
		} else if (type == 1) {
			user = mUsers.get(jsonField(json, "userid"));
			if (user == null || !md5(user.pwd).equalsIgnoreCase(jsonField(json, "pwd"))) {
				return error("104", "帐号或密码错误");
			}
		} else {
			return error("120", "第三方帐号登录不可用");
		}
		if (!q.getOrDefault("cipher", "").isEmpty()) {
			mSessions.put(q.get("cipher"), user);
		}
		return userReply(user);
	}

	private String regspace(Map<String, String> q) {
		String userid = q.get("userid");
		// the nickname comes Base64-encoded (RegistActivity)
		String nickname = base64(q.getOrDefault("nickname", ""));
		if (userid == null || userid.isEmpty() || q.get("pwd") == null || q.get("pwd").isEmpty()) {
			return error("112", "帐号或密码为空");
		}
		if (mUsers.containsKey(userid)) {
			return error("114", "该帐号已注册");
		}
		for (User u : mUsers.values()) {
			if (!nickname.isEmpty() && nickname.equals(u.nickname)) {
				return error("707", "昵称已存在");
			}
		}
		User user = new User();
		user.userid = userid;
		user.pwd = q.get("pwd");
		user.nickname = nickname.isEmpty() ? userid : nickname;
		user.gender = q.getOrDefault("gender", "2");
		user.seqid = "seq-" + userid + "-" + (mNextSeq++);
		mUsers.put(userid, user);
		mSessions.put(user.seqid, user);
		return userReply(user);
	}

	private String userReply(User user) {
		return ok("<seqid>" + esc(user.seqid) + "</seqid><userid>" + esc(user.userid) + "</userid><displayid>"
				+ esc(user.userid) + "</displayid><nickname>" + esc(user.nickname) + "</nickname><gender>"
				+ esc(user.gender) + "</gender><facepicurl>" + esc(user.pic) + "</facepicurl><type>100tv</type>"
				+ "<viptype>0</viptype><vipexpirestime></vipexpirestime><vb>0</vb><feeurl></feeurl>");
	}

	private String updateuser(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		String value = q.getOrDefault("new", "");
		switch (parseInt(q.get("type"), -1)) {
		case 0:
			// the nickname comes Base64-encoded (ChangeNickNameDialog), as at registration
			user.nickname = base64(value);
			return ok("");
		case 1:
			// ModifyPwdDialog sends Base64(MD5(old password)) and Base64(new password)
			if (!md5(user.pwd).equalsIgnoreCase(base64(q.getOrDefault("old", "")))) {
				return error("116", "原密码错误");
			}
			user.pwd = base64(value);
			return ok("");
		case 2:
			if (mUsers.containsKey(value)) {
				return error("114", "该帐号已注册");
			}
			mUsers.remove(user.userid);
			user.userid = value;
			mUsers.put(value, user);
			return ok("");
		default:
			return error("100", "参数错误");
		}
	}

	private String updateuserinfo(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		user.gender = q.getOrDefault("gender", user.gender);
		return ok("");
	}

	private String updatepic(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		user.pic = SHOST + "/face_" + user.userid + ".png";
		return ok("<faceurl>" + esc(user.pic) + "</faceurl>");
	}

	// FAVOURITES AND PLAY RECORDS //

	/** Records: videoid_cid_ccid_clid_type_tp_secs_updatetime_ifp, comma separated. */
	private static List<long[]> records(String data) {
		List<long[]> list = new ArrayList<long[]>();
		if (data == null || data.isEmpty()) {
			return list;
		}
		for (String r : data.split(",")) {
			String[] f = r.split("_");
			long[] v = new long[9];
			for (int i = 0; i < v.length && i < f.length; i++) {
				v[i] = Long.parseLong(f[i]);
			}
			list.add(v);
		}
		return list;
	}

	private String collection(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		Map<Long, long[]> store = parseInt(q.get("type"), 1) == 2 ? user.records : user.favourites;
		List<long[]> list = records(q.get("data"));
		switch (parseInt(q.get("func"), 1)) {
		case 1:
			for (long[] r : list) {
				store.put(r[0], r);
			}
			break;
		case 2:
			for (long[] r : list) {
				store.remove(r[0]);
			}
			break;
		case 3:
			store.clear();
			break;
		default:
			return error("100", "参数错误");
		}
		return ok("<videoid>" + (list.isEmpty() ? 0 : list.get(0)[0]) + "</videoid>");
	}

	private String collectionls(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		int type = parseInt(q.get("type"), 1);
		Map<Long, long[]> store = type == 2 ? user.records : user.favourites;
		for (long[] r : records(q.get("data"))) {
			// record type 2 is a removal made offline, anything else an addition
			if (r[4] == 2) {
				store.remove(r[0]);
			} else {
				store.put(r[0], r);
			}
		}
		List<long[]> all = new ArrayList<long[]>(store.values());
		java.util.Collections.reverse(all);
		int page = Math.max(1, parseInt(q.get("page"), 1));
		StringBuilder b = new StringBuilder();
		b.append("<total>").append(all.size()).append("</total><cnts>");
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
			long[] r = all.get(i);
			Programme p = programme(r[0]);
			if (p == null) {
				continue;
			}
			b.append("<cnt name=\"").append(esc(p.name)).append("\" pic=\"[shost]/").append(p.videoid)
					.append(".png\" url=\"").append(playUrl(p, r[1] == 0 ? p.videoid * 100 + 1 : r[1]))
					.append("\" videoid=\"").append(p.videoid).append("\" type=\"").append(favtyp(p))
					.append("\" tp=\"").append(r[5]).append("\" udate=\"").append(r[7])
					.append("\" vip=\"").append(p.fee ? -1 : 0).append("\" toply=\"").append(sdkplay(p)).append("\" ourl=\"")
					.append(esc(p.ourl)).append("\" durl=\"").append(dramaUrl(p, 1))
					.append("\" rurl=\"").append(detailUrl(p)).append("\" updateinfo=\"").append(p.episodes > 1 ? "更新至" + p.episodes + "集" : "")
					.append("\"/>");
		}
		b.append("</cnts>").append(rp(page, all.size(), "[host]/player/collectionls?type=" + type));
		return ok(b.toString());
	}

	// LISTS //

	private List<Programme> programmes(int clid, String keyword) {
		List<Programme> list = new ArrayList<Programme>();
		for (Programme p : mProgrammes) {
			if ((clid == 0 || p.clid == clid) && (keyword == null || p.name.contains(keyword)
					|| p.actors.contains(keyword) || p.director.contains(keyword))) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * The hot page: a poster carousel (module type 1), then for each channel its title row
	 * (type 3, opening the channel page) and up to three of its programmes (type 7).
	 */
	private String hotspot() {
		StringBuilder b = new StringBuilder("<showposter>1</showposter><modules><module name=\"\" type=\"1\"><cnts>");
		for (String[] c : mChannels) {
			List<Programme> list = programmes(Integer.parseInt(c[1]), null);
			if (!list.isEmpty()) {
				b.append(item(list.get(0)));
			}
		}
		b.append("</cnts></module>");
		for (String[] c : mChannels) {
			b.append("<module name=\"").append(esc(c[2])).append("\" type=\"3\" url=\"[host]/player/specllist?clid=")
					.append(c[1]).append("\" utp=\"5\" showtype=\"").append(c[3]).append("\"/><module name=\"")
					.append(esc(c[2])).append("\" type=\"7\"><cnts>");
			List<Programme> list = programmes(Integer.parseInt(c[1]), null);
			for (int i = 0; i < list.size() && i < 3; i++) {
				b.append(item(list.get(i)));
			}
			b.append("</cnts></module>");
		}
		return ok(b.append("</modules>").toString());
	}

	private String topspot(Map<String, String> q) {
		// the leaderboard channel (showtype 16) ranks every channel; another clid its own list, also
		// as the title and programmes of its leaderboard page (LeaderboardActivity reads a specllist)
		int clid = parseInt(q.get("clid"), 0);
		StringBuilder b = new StringBuilder("<showposter>0</showposter><modules>");
		StringBuilder own = new StringBuilder();
		for (String[] c : mChannels) {
			List<Programme> list = programmes(Integer.parseInt(c[1]), null);
			if (list.isEmpty() || clid != 0 && clid != Integer.parseInt(c[1]) && !"16".equals(showtype(clid))) {
				continue;
			}
			list.sort((a, z) -> z.score.compareTo(a.score));
			b.append("<module name=\"").append(esc(c[2])).append("\" type=\"").append(c[3])
					.append("\" url=\"[host]/player/topspot?clid=").append(c[1]).append("\"><cnts>");
			for (Programme p : list) {
				b.append(item(p));
			}
			b.append("</cnts></module>");
			if (clid == Integer.parseInt(c[1])) {
				own.append("<desc>").append(esc(c[2])).append("排行榜</desc><cnts>");
				for (Programme p : list) {
					own.append(item(p));
				}
				own.append("</cnts>");
			}
		}
		return ok(b.append("</modules>").append(own).toString());
	}

	private String specllist(Map<String, String> q) {
		int clid = parseInt(q.get("clid"), 0);
		String[] channel = null;
		for (String[] c : mChannels) {
			if (Integer.parseInt(c[1]) == clid) {
				channel = c;
			}
		}
		if (channel == null) {
			return error("404", "栏目不存在");
		}
		List<Programme> list = programmes(clid, null);
		// a sub-column of a column channel (showtype 13): its programmes of one type
		list.removeIf(p -> !matches(q.get("typename"), p.type));
		int page = Math.max(1, parseInt(q.get("page"), 1));
		StringBuilder b = new StringBuilder();
		// desc titles the page (the channel, or a column channel's sub-column), pic heads a subject
		b.append("<name>").append(esc(channel[2])).append("</name><desc>").append(esc(q.getOrDefault("typename", channel[2])))
				.append("</desc>").append(list.isEmpty() ? "" : "<pic>[shost]/" + list.get(0).videoid + ".png</pic>")
				.append("<showposter>1</showposter>");
		b.append(q.containsKey("typename") ? "" : cols(channel[3], clid, list));
		b.append("<label clid=\"").append(clid).append("\" isshow=\"1\">")
				.append("<lbs><lb name=\"全部\"/>").append(labels(list, 6)).append("</lbs>")
				.append("<lbs><lb name=\"全部\"/>").append(labels(list, 5)).append("</lbs>")
				.append("<lbs><lb name=\"全部\"/>").append(labels(list, 4)).append("</lbs></label>");
		b.append("<poster><cnts>").append(list.isEmpty() ? "" : item(list.get(0))).append("</cnts></poster><cnts>");
		for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
			b.append(item(list.get(i)));
		}
		b.append("</cnts>").append(rp(page, list.size(), "[host]/player/specllist?clid=" + clid));
		return ok(b.toString());
	}

	/**
	 * The cols of a column channel (13: one sub-column, type 1, per programme type) and of an EPG
	 * channel (17: one col per day from today, its date in ms, with the day's programmes).
	 */
	private String cols(String showtype, int clid, List<Programme> list) {
		StringBuilder b = new StringBuilder("<cols>");
		if ("13".equals(showtype)) {
			for (String type : labels(list, 6).split("<lb name=\"")) {
				if (type.isEmpty()) {
					continue;
				}
				String name = type.substring(0, type.indexOf('"'));
				List<Programme> sub = new ArrayList<Programme>(list);
				sub.removeIf(p -> !esc(p.type).equals(name));
				b.append("<col name=\"").append(name).append("\" type=\"1\" pic=\"[shost]/").append(sub.get(0).videoid)
						.append(".png\" memo=\"").append(esc(sub.get(0).name)).append("\" count=\"").append(sub.size())
						.append("\" url=\"[host]/player/specllist?clid=").append(clid).append("&amp;typename=")
						.append(URLEncoder.encode(sub.get(0).type, StandardCharsets.UTF_8)).append("\"/>");
			}
		} else if ("17".equals(showtype)) {
			long day = System.currentTimeMillis() / 86400000L * 86400000L;
			for (int d = 0; d < 2; d++) {
				b.append("<col name=\"\" date=\"").append(day + d * 86400000L).append("\"><cnts>");
				for (int i = 0; i < list.size(); i++) {
					Programme p = list.get(i);
					b.append("<cnt name=\"").append(esc(p.name)).append("\" url=\"").append(detailUrl(p))
							.append("\" pic2=\"[shost]/").append(p.videoid).append("_h.png\" desc=\"").append(esc(p.desc))
							.append("\" videoid=\"").append(p.videoid).append("\" showtime=\"")
							.append(day + d * 86400000L + (20 + i) * 3600000L).append("\"/>");
				}
				b.append("</cnts></col>");
			}
		}
		return b.append("</cols>").toString();
	}

	private static String labels(List<Programme> list, int field) {
		StringBuilder b = new StringBuilder();
		List<String> seen = new ArrayList<String>();
		for (Programme p : list) {
			String v = field == 6 ? p.type : field == 5 ? p.area : p.year;
			if (!seen.contains(v)) {
				seen.add(v);
				b.append("<lb name=\"").append(esc(v)).append("\"/>");
			}
		}
		return b.toString();
	}

	/**
	 * kw is the Base64 of the keyword. Programmes whose name, director or actors contain it;
	 * with columnid/typename/area/year, the filters of a channel page instead.
	 */
	private String search(Map<String, String> q) {
		String kw = q.getOrDefault("kw", "");
		String keyword = kw.isEmpty() ? null : base64(kw);
		List<Programme> list = programmes(parseInt(q.get("columnid"), 0), keyword);
		list.removeIf(p -> !matches(q.get("typename"), p.type) || !matches(q.get("area"), p.area)
				|| !matches(q.get("year"), p.year));
		int page = Math.max(1, parseInt(q.get("page"), 1));
		StringBuilder items = new StringBuilder("<cnts>");
		for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
			Programme p = list.get(i);
			items.append("<cnt name=\"").append(esc(p.name)).append("\" type=\"").append(esc(p.type))
					.append("\" url=\"").append(detailUrl(p)).append("\" utp=\"1\" pic1=\"[shost]/")
					.append(p.videoid).append(".png\" pic2=\"[shost]/").append(p.videoid)
					.append("_h.png\" ftv=\"").append(p.fee ? 1 : 0).append("\" score=\"").append(p.score)
					.append("\" catagory=\"").append(esc(p.type)).append("\"/>");
		}
		items.append("</cnts>");
		String more = rp(page, list.size(), "[host]/player/search?type=" + q.getOrDefault("type", "") + "&kw="
				+ URLEncoder.encode(kw, StandardCharsets.UTF_8));
		StringBuilder b = new StringBuilder("<srhcnts>");
		for (int type = 0; type <= 1; type++) {
			b.append("<srhcnt><type>").append(type).append("</type>").append(items).append(more).append("</srhcnt>");
		}
		b.append("</srhcnts>").append(items).append(more);
		return ok(b.toString());
	}

	private static boolean matches(String filter, String value) {
		return filter == null || filter.isEmpty() || "全部".equals(filter) || "0".equals(filter) || filter.equals(value);
	}

	private String hotword() {
		StringBuilder b = new StringBuilder("<sks>");
		for (String w : mHotwords) {
			b.append("<sk name=\"").append(esc(w)).append("\" url=\"\"/>");
		}
		return ok(b.append("</sks>").toString());
	}

	private String seetmp(Map<String, String> q) {
		int page = Math.max(1, parseInt(q.get("page"), 1));
		StringBuilder b = new StringBuilder("<col name=\"大家都在看\" url=\"[host]/player/seetmp\"><cnts>");
		for (int i = (page - 1) * PAGE_SIZE; i < mProgrammes.size() && i < page * PAGE_SIZE; i++) {
			Programme p = mProgrammes.get(i);
			b.append("<cnt name=\"").append(esc(p.name)).append("\" url=\"").append(playUrl(p, p.videoid * 100 + 1))
					.append("\" nickname=\"").append(esc(mUsers.values().iterator().next().nickname))
					.append("\" pic1=\"[shost]/").append(p.videoid).append(".png\" pic2=\"[shost]/")
					.append(p.videoid).append("_h.png\" comefrom=\"1\"/>");
		}
		b.append("</cnts>").append(rp(page, mProgrammes.size(), "[host]/player/seetmp?type=1")).append("</col>");
		return ok(b.toString());
	}

	private String soft(Map<String, String> q) {
		StringBuilder b = new StringBuilder("<col name=\"应用推荐\"><cnts>");
		for (String[] a : mApps) {
			b.append("<cnt name=\"").append(esc(a[1])).append("\" pic1=\"[shost]/app_").append(esc(a[2]))
					.append(".png\" url=\"").append(HOST).append("/media/").append(esc(a[2])).append("\"/>");
		}
		b.append("</cnts>").append(rp(1, mApps.size(), "[host]/player/soft")).append("</col>");
		return ok(b.toString());
	}

	/** The legal notices: a tip per notice record, its type the page it is shown on (5 the cache). */
	private String declaration() {
		StringBuilder b = new StringBuilder("<tips>");
		for (String[] n : mNotices) {
			b.append("<tip type=\"").append(n[1]).append("\" cnt=\"").append(esc(n[2])).append("\"/>");
		}
		return ok(b.append("</tips>").toString());
	}

	// PLAYING //

	private String drama(Map<String, String> q) {
		Programme p = programme(parseLong(q.get("videoid")));
		if (p == null) {
			return error("404", "节目不存在");
		}
		int groups = (p.episodes + EPISODES_PER_GROUP - 1) / EPISODES_PER_GROUP;
		int page = Math.min(groups, Math.max(1, parseInt(q.get("page"), 1)));
		StringBuilder b = new StringBuilder();
		b.append("<name>").append(esc(p.name)).append("</name><favtyp>").append(favtyp(p))
				.append("</favtyp><ispayed>0</ispayed>");
		b.append("<rp p=\"").append(page).append("\" m=\"").append(page < groups ? 1 : 0).append("\"/>");
		for (int g = 1; g <= groups; g++) {
			int first = (g - 1) * EPISODES_PER_GROUP + 1;
			int last = Math.min(p.episodes, g * EPISODES_PER_GROUP);
			b.append("<cnts name=\"").append(first).append("-").append(last).append("\" url=\"")
					.append(dramaUrl(p, g)).append("\" showtyp=\"0\">");
			if (g == page) {
				for (int e = first; e <= last; e++) {
					// an episode of a series by its number (the app shows it as 第…集), of a variety show by its title
					b.append("<cnt name=\"").append(favtyp(p) == 4 ? esc(p.name) + " 第" + e + "集" : e).append("\" pic=\"[shost]/")
							.append(p.videoid).append(".png\" url=\"").append(playUrl(p, p.videoid * 100 + e))
							.append("\" idx=\"").append(e).append("\"/>");
				}
			}
			b.append("</cnts>");
		}
		return ok(b.toString());
	}

	/**
	 * The fragments of one episode (cid = videoid * 100 + episode) in the asked definition. Fee
	 * content (ftv 1) is never paid for here (ispayed 0): its fragments are only the preview.
	 */
	private String xyzplay(Map<String, String> q) {
		long cid = parseLong(q.get("cid"));
		Programme p = programme(cid / 100);
		if (p == null) {
			return error("404", "节目不存在");
		}
		int episode = (int) (cid % 100);
		int dfnt = parseInt(q.get("dfnt"), 1);
		StringBuilder b = new StringBuilder();
		b.append("<name>").append(esc(p.name)).append("</name><ispayed>0</ispayed><issdkplay>").append(sdkplay(p))
				.append("</issdkplay><favtyp>")
				.append(favtyp(p)).append("</favtyp>");
		if (episode < p.episodes) {
			b.append("<nexturl>").append(playUrl(p, cid + 1)).append("</nexturl>");
		}
		if (episode > 1) {
			b.append("<provurl>").append(playUrl(p, cid - 1)).append("</provurl>");
		}
		if (p.episodes > 1) {
			b.append("<dramaurl>").append(dramaUrl(p, (episode - 1) / EPISODES_PER_GROUP + 1)).append("</dramaurl>");
		}
		b.append("<lkurl>[host]/player/flinkvideo?videoid=").append(p.videoid).append("</lkurl>");
		// 13 attributes, always: the TV's VideoDetail takes a <cnt> of any other count for an episode entry
		b.append("<cnt name=\"").append(esc(p.episodes > 1 ? p.name + " 第" + episode + "集" : p.name))
				.append("\" ftv=\"").append(p.fee ? 1 : 0).append("\" ourl=\"").append(esc(p.ourl)).append("\" btnply=\"1\"")
				.append(" pic=\"[shost]/").append(p.videoid).append(".png\" desc=\"").append(esc(p.desc)).append("\" videoid=\"")
				.append(p.videoid).append("\" clid=\"").append(p.clid).append("\" cid=\"").append(cid).append("\" idx=\"")
				.append(episode).append("\"");
		String[] price = mPrices.get(p.videoid);
		// where the buy screen asks what is for sale, the price it shows and the hours it buys (none for free content)
		b.append(" payurl=\"").append(price == null ? "" : "[host]/player/buyvideo?videoid=" + p.videoid + "&amp;cid=" + cid)
				.append("\" price=\"").append(price == null ? "0" : price[2]).append("\" timelength=\"")
				.append(price == null ? "" : price[3]).append("\">");
		// fee content stays unpaid (ispayed 0): its fragments are the preview
		{
			b.append("<fraglist t=\"").append(FRAGMENTS * 60).append("\">");
			for (int i = 0; i < FRAGMENTS; i++) {
				b.append("<frag url=\"").append(HOST).append("/media/").append(cid).append("_").append(dfnt)
						.append("_").append(i).append(".mp4\" t=\"60\"/>");
			}
			b.append("</fraglist>");
		}
		b.append("<dfnts>");
		for (int d = 1; d <= 3; d++) {
			b.append("<dfnt t=\"").append(d).append("\" cur=\"").append(d == dfnt ? 1 : 0).append("\" url=\"")
					.append(playUrl(p, cid).replace("&amp;dfnt=1", "&amp;dfnt=" + d)).append("\"/>");
		}
		b.append("</dfnts></cnt>");
		return ok(b.toString());
	}

	/**
	 * Online play of an address (url): the address to fetch with the cookie cv, which answers a
	 * 302 to the video (cm "use", as OnlinePlayActivity follows it).
	 */
	private String netplay(Map<String, String> q) {
		String url = q.getOrDefault("url", "");
		if (!url.startsWith("http")) {
			return error("100", "地址无效");
		}
		return ok("<fraglist t=\"60\" cm=\"use\" cv=\"" + cookie(url) + "\"><frag url=\"" + HOST + "/player/netplay?go="
				+ URLEncoder.encode(url, StandardCharsets.UTF_8) + "\" t=\"60\"/></fraglist>");
	}

	private static String cookie(String url) {
		return "np=" + Integer.toHexString(url.hashCode());
	}

	private String vgdetail(User user, Map<String, String> q) {
		Programme p = programme(parseLong(q.get("videoid")));
		if (p == null) {
			return error("404", "节目不存在");
		}
		long first = p.videoid * 100 + 1;
		boolean favourite = user != null && user.favourites.containsKey(p.videoid);
		StringBuilder b = new StringBuilder();
		b.append("<name>").append(esc(p.name)).append("</name><pic>[shost]/").append(p.videoid).append(".png</pic><desc>")
				.append(esc(p.desc)).append("</desc><score>").append(new BigDecimal(p.score).divide(BigDecimal.valueOf(2)))
				.append("</score><year>").append(p.year)
				.append("</year><fstate>").append(favourite ? 1 : 0).append("</fstate>");
		b.append("<vgurl>").append(detailUrl(p)).append("</vgurl><linkurl>[host]/player/linkvideo?videoid=")
				.append(p.videoid).append("</linkurl><commenturl>[host]/player/commentlist?videoid=").append(p.videoid)
				.append("</commenturl><addcommenturl>[host]/player/comment?videoid=").append(p.videoid).append("</addcommenturl>");
		b.append("<furl url=\"").append(playUrl(p, first)).append("\" fromid=\"1\"/>");
		// the TV's VideoDetail reads the tag after <froms> only with text between them
		b.append("<froms>\n<from from=\"示例片源\" fromid=\"1\" logo=\"" + SHOST + "/from.png\" ftv=\"1\" favtyp=\"")
				.append(favtyp(p)).append("\" dfnt=\"1\" defaulturl=\"").append(playUrl(p, first))
				.append("\" weibourl=\"").append(detailUrl(p)).append("\" ourl=\"").append(esc(p.ourl)).append("\" issdkplay=\"")
				.append(sdkplay(p)).append("\" toply=\"").append(sdkplay(p)).append("\"");
		if (p.episodes > 1) {
			b.append(" dramaurl=\"").append(dramaUrl(p, 1)).append("\"");
		}
		// where OK on the TV goes: a series' episodes, a film's own play address
		b.append(" durl=\"").append(p.episodes > 1 ? dramaUrl(p, 1) : playUrl(p, first)).append("\"/></froms><infos>");
		b.append("<info k=\"导演\"><v name=\"").append(esc(p.director)).append("\"/></info><info k=\"主演\">");
		for (String a : p.actors.split(",")) {
			b.append("<v name=\"").append(esc(a)).append("\"/>");
		}
		b.append("</info><info k=\"类型\"><v name=\"").append(esc(p.type)).append("\"/></info><info k=\"地区\"><v name=\"")
				.append(esc(p.area)).append("\"/></info></infos>");
		return ok(b.toString());
	}

	private String rcmd(Map<String, String> q) {
		Programme self = programme(parseLong(q.get("videoid")));
		StringBuilder b = new StringBuilder("<rcmds>");
		for (Programme p : mProgrammes) {
			if (p != self && (self == null || p.clid == self.clid)) {
				b.append("<rcmd name=\"").append(esc(p.name)).append("\" pic=\"[shost]/").append(p.videoid)
						.append(".png\" desc=\"").append(esc(p.desc)).append("\" url=\"")
						.append(playUrl(p, p.videoid * 100 + 1)).append("\" vturl=\"").append(detailUrl(p)).append("\"/>");
			}
		}
		return ok(b.append("</rcmds>").toString());
	}

	private String commentlist(Map<String, String> q) {
		long videoid = parseLong(q.get("videoid"));
		List<String[]> list = mComments.getOrDefault(videoid, new ArrayList<String[]>());
		int page = Math.max(1, parseInt(q.get("page"), 1));
		StringBuilder b = new StringBuilder("<count>").append(list.size()).append("</count><comments>");
		for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
			String[] c = list.get(list.size() - 1 - i);
			b.append("<comment name=\"").append(esc(c[0])).append("\" text=\"").append(esc(c[1]))
					.append("\" content=\"").append(esc(c[1])).append("\" time=\"").append(c[2]).append("\"/>");
		}
		b.append("</comments>").append(rp(page, list.size(), "[host]/player/commentlist?videoid=" + videoid));
		return ok(b.toString());
	}

	private String comment(User user, Map<String, String> q) {
		if (user == null) {
			return error("101", "未登录");
		}
		String content = q.getOrDefault("content", "").trim();
		if (content.isEmpty()) {
			return error("100", "评论为空");
		}
		mComments.computeIfAbsent(parseLong(q.get("videoid")), k -> new ArrayList<String[]>())
				.add(new String[] { user.nickname, content, String.valueOf(System.currentTimeMillis()) });
		return ok("");
	}

	// FEES //

	/**
	 * What a fee programme (vid or videoid) is sold as: the packages holding it (type 0 a package,
	 * 1 the programme given with others), then the programme alone (type 2) at its price.
	 */
	private String buyvideo(Map<String, String> q) {
		Programme p = programme(parseLong(q.getOrDefault("videoid", q.get("vid"))));
		if (p == null) {
			return error("404", "节目不存在");
		}
		StringBuilder b = new StringBuilder("<modules>");
		for (String[] k : mPackages) {
			if (("," + k[6] + ",").contains("," + p.videoid + ",")) {
				b.append("<module name=\"").append(esc(k[2])).append("\" type=\"").append(k[3]).append("\" price=\"")
						.append(k[4]).append("\" pic=\"[shost]/package_").append(k[1]).append(".png\" packageid=\"")
						.append(k[1]).append("\" timelength=\"").append(k[5]).append("\"/>");
			}
		}
		String[] price = mPrices.get(p.videoid);
		if (price != null) {
			b.append("<module name=\"").append(esc(p.name)).append("\" type=\"2\" price=\"").append(price[2])
					.append("\" pic=\"[shost]/").append(p.videoid).append(".png\" timelength=\"").append(price[3]).append("\"/>");
		}
		return ok(b.append("</modules>").toString());
	}

	/**
	 * The cashier (FonePayManager.buyPackage): a purchase is paid in V-coins (type 2) at rqurl,
	 * which the app fetches and reads as the payment's outcome (ebpvb).
	 */
	private String ebpbyv(User user) {
		if (user == null) {
			return error("101", "未登录");
		}
		return ok("<type>2</type><rqurl>" + esc(HOST + "/player/ebpvb?cipher=" + URLEncoder.encode(user.seqid,
				StandardCharsets.UTF_8)) + "</rqurl>");
	}

	/** A V-coin payment: the buyer's balance (0, nothing credits V-coins here) buys nothing (state 0). */
	private String ebpvb(User user) {
		if (user == null) {
			return error("101", "未登录");
		}
		return ok("<state>0</state><vb>0</vb><rmb>0</rmb><expire></expire>");
	}

	/** A package: its price and validity, and its programmes, each at its own price; never paid. */
	private String packagedetail(Map<String, String> q) {
		for (String[] k : mPackages) {
			if (k[1].equals(q.get("packageid"))) {
				StringBuilder b = new StringBuilder("<cnts>");
				for (String id : k[6].split(",")) {
					Programme p = programme(parseLong(id));
					String[] price = mPrices.get(p.videoid);
					b.append("<cnt name=\"").append(esc(p.name)).append("\" url=\"").append(playUrl(p, p.videoid * 100 + 1))
							.append("\" unvipprice=\"").append(price == null ? "0" : price[2]).append("\" ftv=\"")
							.append(p.fee ? 1 : 0).append("\" actor=\"").append(esc(p.actors)).append("\" pic1=\"[shost]/")
							.append(p.videoid).append(".png\"/>");
				}
				return ok(b.append("</cnts>").toString()).replace("<rst>", "<rst ispayed=\"0\" name=\"" + esc(k[2])
						+ "\" type=\"" + k[3] + "\" price=\"" + k[4] + "\" timelength=\"" + k[5] + "\">");
			}
		}
		return error("404", "套餐不存在");
	}

	// NOTIFICATIONS //

	/**
	 * type 0: a new-episode notice for each series (opening its detail); type 1: a fee notice for
	 * each fee programme (opening its fee page). Ids are "<cid>_<n>"; ones the client reported as
	 * had (rpqnt notifyid) are not sent again.
	 */
	private String qnt(User user, Map<String, String> q) {
		int type = parseInt(q.get("type"), 0);
		List<String> had = mNotified.getOrDefault(q.getOrDefault("cipher", ""), new ArrayList<String>());
		StringBuilder b = new StringBuilder("<showtype>2</showtype><cnts>");
		for (Programme p : mProgrammes) {
			if (type == 1 ? !p.fee : p.fee || p.episodes < 2) {
				continue;
			}
			long cid = p.videoid * 100 + (type == 1 ? 1 : p.episodes);
			int qtp = type == 1 ? 8 : 7;
			if (String.join(",", had).contains("type:" + qtp + cid + "'")) {
				continue;
			}
			b.append("<cnt id=\"").append(cid).append("_1\" name=\"").append(esc(p.name)).append("\" desc=\"")
					.append(esc(type == 1 ? p.desc : "更新至第" + p.episodes + "集")).append("\" utp=\"")
					.append(type == 1 ? 5 : 1).append("\" qtp=\"").append(qtp).append("\" type=\"0\" url=\"")
					.append(type == 1 ? playUrl(p, cid) : detailUrl(p)).append("\" ourl=\"\" pic=\"[shost]/")
					.append(p.videoid).append(".png\" weibourl=\"\" dfnt=\"1\" btnply=\"1\" btndown=\"")
					.append(type == 1 ? 0 : 1).append("\" fbtime=\"\" fbdesc=\"\"><brushurl></brushurl></cnt>");
		}
		return ok(b.append("</cnts>").toString());
	}

	/** Keeps the notification ids the client reports as had (notifyid), by its cipher. */
	private String rpqnt(Map<String, String> q) {
		String notifyid = q.getOrDefault("notifyid", "");
		if (!notifyid.isEmpty()) {
			mNotified.computeIfAbsent(q.getOrDefault("cipher", ""), k -> new ArrayList<String>()).add(notifyid);
		}
		return ok("");
	}

	// LETV SDK //

	/**
	 * The LeTV SDK's API (LetvHttpApi.API_HOST): a catalog programme whose page is a LeTV one
	 * (vplay/<vid>.html, vid its videoid) as video info, its file (a dispatch address) and the
	 * dispatch's location (its first fragment here); the server time, the caller's country, no SDK
	 * download. Replies are JSON: header (status 1: the body holds the data) and body.
	 */
	private String letv(String name, Map<String, String> q) {
		Programme p = programme(parseLong(q.getOrDefault("id", q.getOrDefault("mid", "").replace("m", ""))));
		boolean letv = p != null && p.ourl.contains("letv.");
		String body;
		switch (name) {
		case "video":
			body = !letv ? null : "{\"id\":" + p.videoid + ",\"mid\":\"m" + p.videoid + "\",\"nameCn\":\"" + p.name
					+ "\",\"brList\":\"350\",\"duration\":" + FRAGMENTS * 60 + ",\"disableType\":1,\"pay\":" + (p.fee ? 2 : 0) + "}";
			break;
		case "videofile":
			body = !letv ? null : "{\"mp4_350\":[\"" + LETV_API + "dispatch?mid=m" + p.videoid + "\"]}";
			break;
		case "dispatch":
			return !letv ? null : "{\"location\":\"" + HOST + "/media/" + (p.videoid * 100 + 1) + "_1_0.mp4\"}";
		case "timestamp":
			body = "{\"time\":" + System.currentTimeMillis() / 1000 + "}";
			break;
		case "ip":
			body = "{\"ip\":\"127.0.0.1\",\"user_country\":\"CN\"}";
			break;
		case "sdkdownload":
			body = "{\"status\":\"0\"}";
			break;
		default:
			return null;
		}
		return body == null ? "{\"header\":{\"status\":0,\"errcode\":404,\"message\":\"no such video\"}}"
				: "{\"header\":{\"status\":1,\"errcode\":0,\"message\":\"\"},\"body\":" + body + "}";
	}

	// TV ENDPOINTS //

	/** TV replies: errorcode 000000 and no errormsg on success. */
	private static String tv(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rst><errorcode>000000</errorcode><host>" + HOST
				+ "</host><shost>" + SHOST + "</shost>" + body + "</rst>";
	}

	private String cntList(String tag, List<Programme> list, String... picAttrs) {
		StringBuilder b = new StringBuilder();
		for (Programme p : list) {
			b.append("<").append(tag);
			for (String a : picAttrs) {
				b.append(" ").append(a).append("=\"").append(SHOST).append("/").append(p.videoid).append(".png\"");
			}
			b.append("/>");
		}
		return b.toString();
	}

	private String tvChase(User user) {
		StringBuilder b = new StringBuilder();
		if (user != null) {
			for (long videoid : user.favourites.keySet()) {
				Programme p = programme(videoid);
				if (p != null && p.episodes > 1) {
					b.append("<cnt name=\"").append(esc(p.name)).append("\" url=\"").append(playUrl(p, p.videoid * 100 + 1))
							.append("\" durl=\"").append(dramaUrl(p, 1)).append("\" pic=\"[shost]/").append(p.videoid)
							.append(".png\" update_prefix=\"").append(p.episodes).append("\"/>");
				}
			}
		}
		return tv(b.append("<rp p=\"1\" m=\"0\"/>").toString());
	}

	private String tvCollection(User user, Map<String, String> q) {
		int func = parseInt(q.get("func"), 1);
		Map<Long, long[]> store = user == null ? new HashMap<Long, long[]>() : func == 2 ? user.records : user.favourites;
		StringBuilder b = new StringBuilder("<total>").append(store.size()).append("</total>");
		for (long[] r : store.values()) {
			Programme p = programme(r[0]);
			if (p != null) {
				b.append("<cnt name=\"").append(esc(p.name)).append("\" url=\"").append(playUrl(p, p.videoid * 100 + 1))
						.append("\" pic=\"[shost]/").append(p.videoid).append(".png\" vip=\"0\" hd=\"0\" tp=\"")
						.append(r[5]).append("\" udate=\"").append(r[7]).append("\" durl=\"").append(detailUrl(p)).append("\"/>");
			}
		}
		return tv(b.append("<rp p=\"1\" m=\"0\" nurl=\"\"/>").toString());
	}

	private String users() {
		StringBuilder b = new StringBuilder();
		for (User u : mUsers.values()) {
			b.append("<user><seqid>").append(esc(u.seqid)).append("</seqid><nickname>").append(esc(u.nickname))
					.append("</nickname><relship>0</relship><upic>").append(esc(u.pic)).append("</upic><zoneUrl></zoneUrl></user>");
		}
		return b.toString();
	}

	private String nearperson() {
		StringBuilder b = new StringBuilder();
		for (User u : mUsers.values()) {
			b.append("<user><name>").append(esc(u.nickname)).append("</name><icon>").append(esc(u.pic))
					.append("</icon><far>0</far><url></url><videos></videos></user>");
		}
		return b.toString();
	}

	private String timezone(User user) {
		StringBuilder b = new StringBuilder();
		if (user != null) {
			for (long videoid : user.favourites.keySet()) {
				Programme p = programme(videoid);
				if (p != null) {
					b.append("<like lpic=\"[shost]/").append(p.videoid).append(".png\" vurl=\"")
							.append(playUrl(p, p.videoid * 100 + 1)).append("\" surl=\"\" vname=\"").append(esc(p.name))
							.append("\" videoid=\"").append(p.videoid).append("\" time=\"\"/>");
				}
			}
		}
		return b.toString();
	}

	// FILES //

	/** A small one-colour PNG, its colour taken from the name. */
	private void picture(HttpExchange exchange, String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0x3f3f3f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 9; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(exchange, 200, "image/png", out.toByteArray(), null);
	}

	/** An APK: a small zip the server builds, naming itself (no installable app, so no signature). */
	private void apk(HttpExchange exchange, String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("name.txt"));
			zip.write(name.getBytes(StandardCharsets.UTF_8));
		}
		send(exchange, 200, "application/vnd.android.package-archive", out.toByteArray(), null);
	}

	/** A fragment of FRAGMENT_BYTES bytes computed from its name; honours "Range: bytes=a-b". */
	private void fragment(HttpExchange exchange, String name) throws IOException {
		byte[] data = new byte[FRAGMENT_BYTES];
		int seed = name.hashCode();
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (seed + i * 31);
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			int from = Math.min(data.length, parseInt(r[0], 0));
			int to = r.length > 1 && !r[1].isEmpty() ? Math.min(data.length - 1, parseInt(r[1], data.length - 1)) : data.length - 1;
			byte[] part = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(data, from, part, 0, part.length);
			send(exchange, 206, "video/mp4", part, "bytes " + from + "-" + to + "/" + data.length);
		} else {
			send(exchange, 200, "video/mp4", data, null);
		}
	}

	// HELPERS //

	private Programme programme(long videoid) {
		for (Programme p : mProgrammes) {
			if (p.videoid == videoid) {
				return p;
			}
		}
		return null;
	}

	/** 1 for a third-party programme: the app hands it to that party's player (toply, issdkplay). */
	private static int sdkplay(Programme p) {
		return p.ourl.isEmpty() ? 0 : 1;
	}

	/** 1 film, 2 series, 4 variety (the content types of caches and favourites). */
	private static int favtyp(Programme p) {
		return p.clid == 3 ? 4 : p.episodes > 1 ? 2 : 1;
	}

	private static String playUrl(Programme p, long cid) {
		return "[host]/player/xyzplay?videoid=" + p.videoid + "&amp;ccid=" + p.videoid + "&amp;clid=" + p.clid
				+ "&amp;cid=" + cid + "&amp;dfnt=1";
	}

	private static String detailUrl(Programme p) {
		return "[host]/player/vgdetail?videoid=" + p.videoid + "&amp;ccid=" + p.videoid + "&amp;clid=" + p.clid
				+ "&amp;cid=" + (p.videoid * 100 + 1);
	}

	private static String dramaUrl(Programme p, int group) {
		return "[host]/player/drama?videoid=" + p.videoid + "&amp;page=" + group;
	}

	private String item(Programme p) {
		return "<cnt name=\"" + esc(p.name) + "\" url=\"" + detailUrl(p) + "\" ourl=\"\" pic1=\"[shost]/" + p.videoid
				+ ".png\" pic2=\"[shost]/" + p.videoid + "_h.png\" desc=\"" + esc(p.desc) + "\" utp=\"1\" btnply=\"1\" ftv=\""
				+ (p.fee ? 1 : 0) + "\" score=\"" + p.score + "\" quality=\"" + Math.round(Float.parseFloat(p.score) / 2) + "\" videoid=\"" + p.videoid
				+ "\" updatedetail=\"" + (p.episodes > 1 ? "共" + p.episodes + "集" : "") + "\" furl=\""
				+ playUrl(p, p.videoid * 100 + 1) + "\" deurl=\"[host]/player/dl?videoid=" + p.videoid + "\" dfnt=\"1\"" + (live(p) ? " hd=\"0\"" : "") + ">"
				+ (live(p) ? "<exts><ext><cnt name=\"" + esc(p.name) + "\" time=\"20:00\"/><cnt name=\"" + esc(p.desc)
						+ "\" time=\"21:00\"/></ext></exts>" : "") + "</cnt>";
	}

	/** A programme of a live channel (showtype 9). */
	private boolean live(Programme p) {
		return "9".equals(showtype(p.clid));
	}

	private String showtype(int clid) {
		for (String[] c : mChannels) {
			if (Integer.parseInt(c[1]) == clid) {
				return c[3];
			}
		}
		return null;
	}

	/** Paging: p the page, m 1 when more follow, nurl the next page. */
	private static String rp(int page, int total, String url) {
		boolean more = page * PAGE_SIZE < total;
		return "<rp p=\"" + page + "\" m=\"" + (more ? 1 : 0) + "\" nurl=\""
				+ (more ? url.replace("&", "&amp;") + "&amp;page=" + (page + 1) : "") + "\"/>";
	}

	private static String ok(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rst><result>0</result><host>" + HOST + "</host><shost>"
				+ SHOST + "</shost>" + body + "</rst>";
	}

	private static String error(String code, String msg) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rst><result>1</result><error><errorcode>" + code
				+ "</errorcode><errormsg>" + esc(msg) + "</errormsg></error></rst>";
	}

	/** The app's Base64 (FoneUtil.Base64Encode) is the URL-safe alphabet; the standard one reads too. */
	private static String base64(String s) {
		return new String(Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8).trim();
	}

	/** The TV's data parameter: AES/ECB/PKCS5 under the key SelfInfoRequest gives, in Base64 sent unescaped ('+' arrives as ' '). */
	private static String tvData(String data) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE,
					new javax.crypto.spec.SecretKeySpec("YOUR_ENCRYPT_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(data.replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A string member of a flat JSON object, or "". */
	private static String jsonField(String json, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\/", "/") : "";
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IllegalArgumentException | IOException e) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void readAll(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		while (in.read(buffer) != -1) {
			// the report bodies are taken and dropped
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, String contentRange)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (contentRange != null) {
			exchange.getResponseHeaders().set("Content-Range", contentRange);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
