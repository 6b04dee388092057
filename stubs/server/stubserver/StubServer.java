package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the platform's server (the school's teaching and question-answering service),
 * which cannot be had. It answers the app's requests on the ports its code names (the host names
 * are mapped to 127.0.0.1 by stubs/hosts), computed from the request and from data.txt; what a
 * call saves is kept in memory for the next calls. Start it in a JVM with StubServer.start(), or
 * on its own with main (optional argument: the data file).
 */
public class StubServer {
	/** Answers one request: a Map or List goes out as JSON, a String as text, a byte[] as a file. */
	public interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	static final Map<Integer, List<String>> PORTS = new LinkedHashMap<>();
	/** Handlers by full path, context path included; a folder's key ("/a/b/") answers the paths below it. */
	static final Map<String, Handler> HANDLERS = new HashMap<>();
	/** The data: table -> rows of fields. */
	static final Map<String, List<Map<String, String>>> db = new HashMap<>();
	/** Where each user is logged in: user id -> macAddress of the last login. */
	static final Map<String, String> sessions = new HashMap<>();
	/** New content not yet reported: userName -> kinds (msg, hw, paper, quest). */
	static final Map<String, News> fresh = new HashMap<>();
	/** Last code or password sent by SMS or mail: phone number or QQ -> text. */
	static final Map<String, String> outbox = new HashMap<>();
	static final List<HttpServer> servers = new ArrayList<>();
	static final Random random = new Random();

	static {
		PORTS.put(9095, Arrays.asList("/ResPlatform/", "/znjxpt/", "/jcb/", "/papercheck/", "/WeLesson/"));
		PORTS.put(9096, Arrays.asList("/OCR-Search/"));
		PORTS.put(80, Arrays.asList("/bookmark/", "/experiment/", "/User/", "/weike/", "/52eftdochtml/", "/androidTools/"));
		PORTS.put(8080, Arrays.asList("/RES/"));

		String u = "/ResPlatform/user/", p = "/znjxpt/", w = "/jcb/";
		HANDLERS.put(u + "login", StubServer::login);
		HANDLERS.put(u + "retrievePassWord", q -> resetPassword("qq", q.get("qq"), "新密码已发送到您的QQ邮箱"));
		HANDLERS.put(u + "resetPassWordFORPhone", q -> resetPassword("phone", q.get("phone"), "新密码已通过短信发送到您的手机"));
		HANDLERS.put(u + "resetPassVerify", q -> verify(q.get("number"), true));
		HANDLERS.put(u + "userVerify", q -> verify(q.get("number"), false));
		HANDLERS.put(u + "userRegister", StubServer::userRegister);
		HANDLERS.put(u + "openRegUser", StubServer::openRegUser);
		HANDLERS.put(u + "getUserInfo", StubServer::getUserInfo);
		HANDLERS.put(u + "updatePassWord", q -> update(q.get("id"), "passWord", q.get("passWord"), "密码修改成功"));
		HANDLERS.put(u + "updateJHPassWord", q -> update(q.get("userId"), "jhPassword", q.get("jhPassWord"), "监护密码修改成功"));
		HANDLERS.put(u + "accountBound", StubServer::accountBound);
		HANDLERS.put("/ResPlatform/LFT-ResPlatform/user/checkLogin", StubServer::checkLogin);
		HANDLERS.put("/ResPlatform/notice/getAll", StubServer::notices);
		HANDLERS.put("/ResPlatform/alipay/pay.html", StubServer::pay);
		// the action name is UPDATE_ACTION of res/raw/systemconfig
		HANDLERS.put(p + "getVersion", StubServer::version);
		HANDLERS.put(p + "loadTeachersOfStudent", StubServer::teachersOfStudent);
		HANDLERS.put(p + "loadTeacherClass", StubServer::teacherClasses);
		HANDLERS.put(p + "haveNewContent", StubServer::haveNewContent);
		HANDLERS.put(p + "detectLogin", StubServer::detectLogin);
		HANDLERS.put(w + "selectFeedback", StubServer::feedback);
		HANDLERS.put(w + "getTime", StubServer::time);
		HANDLERS.put(w + "checkAction", q -> obj("result", fresh(q.get("username")).contains("quest") ? 1 : -1));
		Papers.register();
		Teaching.register();
		Asking.register();
		Parts.register();
		Account.register();
		Jcztc.register();
		StudentWork.register();
	}

	public static void main(String[] args) {
		if (args.length > 0)
			System.setProperty("stubserver.data", args[0]);
		start();
		System.out.println("stub server on 127.0.0.1 ports " + PORTS.keySet());
	}

	/**
	 * Loads the data and opens the ports; does nothing when already started. Robolectric loads a
	 * copy of this class in each sandbox, so every copy hands over to the one in the system class
	 * loader, which holds the JVM's only server.
	 */
	public static void start() {
		if (home() != StubServer.class) {
			call("start");
			return;
		}
		synchronized (StubServer.class) {
			if (!servers.isEmpty())
				return;
			try {
				load(System.getProperty("stubserver.data", "stubs/server/data.txt"));
				for (Map.Entry<Integer, List<String>> e : PORTS.entrySet()) {
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), e.getKey()), 0);
					List<String> prefixes = e.getValue();
					s.createContext("/", ex -> serve(ex, prefixes));
					s.start();
					servers.add(s);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The last code or password the server sent to a phone number or QQ mailbox. */
	public static String lastSent(String to) {
		if (home() != StubServer.class)
			return (String) call("lastSent", to);
		synchronized (StubServer.class) {
			return outbox.get(to);
		}
	}

	static Class<?> home() {
		try {
			return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	static Object call(String method, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			return home().getMethod(method, types).invoke(null, (Object[]) args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
			}
			rows(parts[0].trim()).add(row);
		}
	}

	static void serve(HttpExchange ex, List<String> prefixes) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		Object out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8), p);
			else if (type != null && type.startsWith("multipart/form-data"))
				parts(type, body, p);
			Handler h = null;
			for (String prefix : prefixes)
				if (path.startsWith(prefix)) {
					h = HANDLERS.get(path);
					// else the handler of the nearest folder above ("/a/b/"), which reads the path as p "@path"
					for (String dir = path; h == null && dir.length() > prefix.length(); h = HANDLERS.get(dir))
						dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
				}
			p.put("@path", path);
			if (h == null) {
				code = 404;
				out = "no handler for " + path;
				System.err.println("stub server: " + out);
			} else {
				synchronized (StubServer.class) {
					out = h.handle(p);
				}
			}
		} catch (FileNotFoundException e) {
			// a handler's way to answer 404
			code = 404;
			out = "not found: " + path;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = e.toString();
		}
		byte[] bytes;
		String type = "application/json;charset=UTF-8";
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = "application/octet-stream";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=UTF-8";
		} else {
			bytes = json(out).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD"))
			bytes = new byte[0];
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Adds the pairs of a query string or a form body (UTF-8) to p. */
	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Adds the parts of a multipart/form-data body (fields and files alike) to p as UTF-8 text. */
	static void parts(String type, byte[] body, Map<String, String> p) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String value = part.substring(head + 4, part.length() - 2);
			p.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** JSON text; non-ASCII characters are escaped, so any decoding of the bytes reads it right. */
	static String json(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(item));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	// ---- data helpers

	static List<Map<String, String>> rows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	static Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : rows(table))
			if (row.get(key).equals(value))
				return row;
		return null;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> result(boolean success, String message) {
		return obj("success", success, "message", message);
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	static String now(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	static boolean member(Map<String, String> u) {
		return LocalDate.parse(u.get("term")).isAfter(LocalDate.now());
	}

	static News fresh(String userName) {
		return fresh.computeIfAbsent(userName, k -> new News());
	}

	/** New content for haveNewContent; detect holds the same for detectLogin, so each poller reports it once. */
	static class News extends HashSet<String> {
		final Set<String> detect = new HashSet<>();

		@Override
		public boolean add(String kind) {
			detect.add(kind);
			return super.add(kind);
		}
	}

	/** Classes a teacher teaches, or a student's own class. */
	static List<String> classIds(Map<String, String> u) {
		return Arrays.asList(u.get("classId").split(","));
	}

	/** Text of the last chat message between two users, or null. */
	static String lastMsg(String a, String b) {
		String msg = null;
		for (Map<String, String> c : rows("chat"))
			if (c.get("sender").equals(a) && c.get("receiver").equals(b) || c.get("sender").equals(b) && c.get("receiver").equals(a))
				msg = c.get("msg");
		return msg;
	}

	/** A new user from the newuser row; null (and nothing added) when the name is taken. */
	static Map<String, String> addUser(String userName, String power, String realName, String schoolId) throws Exception {
		if (find("user", "userName", userName) != null)
			return null;
		Map<String, String> u = new LinkedHashMap<>(rows("newuser").get(0));
		int id = 0;
		for (Map<String, String> other : rows("user"))
			id = Math.max(id, Integer.parseInt(other.get("id")));
		u.put("id", String.valueOf(id + 1));
		u.put("userName", userName);
		u.put("passWord", md5(u.get("password")));
		u.put("jhPassword", md5(u.remove("password")));
		u.put("power", power);
		u.put("realName", realName);
		u.put("schoolId", schoolId);
		u.put("createTime", now("yyyy-MM-dd HH:mm:ss"));
		u.put("term", LocalDate.now().plusDays(Long.parseLong(u.remove("trialDays"))).toString());
		rows("user").add(u);
		return u;
	}

	// ---- handlers

	static Object login(Map<String, String> p) {
		Map<String, String> u = find("user", "userName", p.get("userName"));
		if (u == null)
			return result(false, "用户名不存在");
		if (!u.get("passWord").equals(p.get("passWord")))
			return result(false, "密码错误");
		sessions.put(u.get("id"), p.get("macAddress"));
		// the background check (detectLogin) reports what is new since this login
		fresh(u.get("userName")).detect.clear();
		Map<String, Object> r = result(true, "登录成功");
		for (String k : new String[] { "id", "power", "realName", "userName", "classId", "createTime", "jhPassword",
				"passWord", "phone", "planTag", "qq", "status", "grade" })
			r.put(k, u.get(k));
		r.put("schoolName", find("school", "id", u.get("schoolId")).get("name"));
		r.put("overdue", !member(u));
		r.put("popedom", member(u) ? 1 : 0);
		for (String k : new String[] { "schoolId", "probeTime", "zjMaximum" })
			r.put(k, Integer.valueOf(u.get(k)));
		return r;
	}

	/** Gives the user bound to that QQ or phone a new password and sends it there. */
	static Object resetPassword(String field, String to, String message) throws Exception {
		Map<String, String> u = to.isEmpty() ? null : find("user", field, to);
		if (u == null)
			return result(false, "没有绑定该" + (field.equals("qq") ? "QQ号" : "手机号") + "的账号");
		String password = String.format("%06d", random.nextInt(1000000));
		u.put("passWord", md5(password));
		outbox.put(to, password);
		return result(true, message);
	}

	/** Sends an SMS code: for a reset the number must be bound, for a sign-up or binding it must be free. */
	static Object verify(String number, boolean mustBeBound) {
		if ((find("user", "phone", number) != null) != mustBeBound)
			return result(false, mustBeBound ? "该手机号未绑定账号" : "该手机号已被使用");
		String vcode = String.format("%06d", random.nextInt(1000000));
		outbox.put(number, vcode);
		Map<String, Object> r = result(true, "验证码已发送");
		r.put("vcode", vcode);
		return r;
	}

	static Object userRegister(Map<String, String> p) throws Exception {
		Map<String, String> school = find("school", "code", p.get("schoolCode"));
		if (school == null)
			return result(false, "推荐码不存在");
		for (String field : new String[] { "qq", "phone" })
			if (!p.get(field).isEmpty() && find("user", field, p.get(field)) != null)
				return result(false, (field.equals("qq") ? "该QQ号" : "该手机号") + "已被注册");
		Map<String, String> u = addUser(p.get("userName"), "2", p.get("realName"), school.get("id"));
		if (u == null)
			return result(false, "该账号已被注册");
		u.put("qq", p.get("qq"));
		u.put("phone", p.get("phone"));
		return result(true, "注册成功，账号" + u.get("userName") + "，初始密码" + rows("newuser").get(0).get("password"));
	}

	static Object openRegUser(Map<String, String> p) throws Exception {
		Map<String, String> u = addUser(p.get("userName"), p.get("power"), p.get("realName"), rows("newuser").get(0).get("schoolId"));
		return u == null ? result(false, "该账号已存在") : result(true, "注册成功");
	}

	static Object getUserInfo(Map<String, String> p) {
		Map<String, String> u = find("user", "userName", p.get("userName"));
		if (u == null)
			return result(false, "用户不存在");
		Map<String, Object> r = result(true, "");
		r.put("amount", u.get("amount"));
		r.put("star", Integer.valueOf(u.get("star")));
		r.put("term", u.get("term"));
		return r;
	}

	static Object update(String id, String field, String value, String message) {
		Map<String, String> u = find("user", "id", id);
		if (u == null || value == null || value.isEmpty())
			return result(false, "修改失败");
		u.put(field, value);
		return result(true, message);
	}

	static Object accountBound(Map<String, String> p) {
		Map<String, String> u = find("user", "id", p.get("id"));
		if (u == null)
			return result(false, "用户不存在");
		for (String field : new String[] { "qq", "phone" }) {
			Map<String, String> other = p.get(field).isEmpty() ? null : find("user", field, p.get(field));
			if (other != null && other != u)
				return result(false, (field.equals("qq") ? "该QQ号" : "该手机号") + "已被其他账号绑定");
		}
		for (String field : new String[] { "qq", "phone" })
			if (!p.get(field).isEmpty())
				u.put(field, p.get(field));
		return result(true, "绑定成功");
	}

	/** 1 when the user has logged in on another device since. */
	static Object checkLogin(Map<String, String> p) {
		String mac = sessions.get(p.get("id"));
		return obj("checkResult", mac != null && !mac.equals(p.get("macAddress")) ? 1 : 0);
	}

	/** The recharge page: no payment can be made through this stand-in, so it changes nothing. */
	static Object pay(Map<String, String> p) {
		return "<html><body>此处无法付款，请到平台充值</body></html>";
	}

	/** Gives the user a year's membership, as a payment would; only a test calls it. */
	public static void payYear(String userName) {
		if (home() != StubServer.class) {
			call("payYear", userName);
			return;
		}
		synchronized (StubServer.class) {
			find("user", "userName", userName).put("term", LocalDate.now().plusYears(1).toString());
		}
	}

	static Object notices(Map<String, String> p) {
		List<Object> item = new ArrayList<>();
		for (Map<String, String> n : rows("notice"))
			if (n.get("to").equals("all") || n.get("to").equals(p.get("userName")))
				item.add(obj("title", n.get("title"), "context", n.get("context")));
		return obj("success", true, "item", json(item));
	}

	static Object version(Map<String, String> p) {
		Map<String, String> app = find("app", "deviceModel", p.get("deviceModel"));
		if (app == null)
			app = find("app", "deviceModel", "*");
		// the APK that the answer names can be downloaded from now on
		HANDLERS.putIfAbsent("/znjxpt/" + app.get("downloadapk"), Account::appApk);
		return obj("verCode", app.get("verCode"), "verName", app.get("verName"), "downloadapk", app.get("downloadapk"));
	}

	static Object teachersOfStudent(Map<String, String> p) {
		Map<String, String> s = find("user", "userName", p.get("studentId"));
		List<Object> list = new ArrayList<>();
		for (Map<String, String> t : rows("user"))
			if (s != null && t.get("power").equals("1") && classIds(t).contains(s.get("classId")))
				list.add(obj("realname", t.get("realName"), "signname", t.get("signname"), "username", t.get("userName"),
						"msg", lastMsg(t.get("userName"), s.get("userName"))));
		return json(list);
	}

	static Object teacherClasses(Map<String, String> p) {
		Map<String, String> t = find("user", "userName", p.get("teacherId"));
		List<Object> list = new ArrayList<>();
		for (String id : t == null ? new ArrayList<String>() : classIds(t)) {
			Map<String, String> c = find("class", "id", id);
			if (c == null)
				continue;
			String mathTeacher = "";
			List<Object> students = new ArrayList<>();
			for (Map<String, String> u : rows("user")) {
				if (u.get("power").equals("1") && mathTeacher.isEmpty() && classIds(u).contains(id))
					mathTeacher = u.get("realName");
				if (u.get("power").equals("2") && u.get("classId").equals(id))
					students.add(obj("id", u.get("id"), "realname", u.get("realName"), "username", u.get("userName"),
							"msg", lastMsg(t.get("userName"), u.get("userName")), "rank", u.get("rank"), "vip", member(u) ? "1" : "0"));
			}
			list.add(obj("id", id, "mathTeacher", mathTeacher, "name", c.get("name"), "schoolid", c.get("schoolId"),
					"schoolName", find("school", "id", c.get("schoolId")).get("name"), "students", students));
		}
		return json(list);
	}

	/** Reports (once) what is new for the user, and the membership. */
	static Object haveNewContent(Map<String, String> p) {
		Map<String, String> u = find("user", "userName", p.get("userName"));
		Set<String> news = fresh(p.get("userName"));
		boolean member = u != null && member(u);
		return obj("hasNewMsg", news.remove("msg"), "hasNewHW", news.remove("hw"),
				"hasNewPaper", news.remove("paper"), "qiuzhu", member, "enable", member);
	}

	/** success false when the user is now logged in on another device. */
	static Object detectLogin(Map<String, String> p) {
		Map<String, String> u = find("user", "userName", p.get("userName"));
		if (u == null || !p.get("deviceMacAddr").equals(sessions.get(u.get("id"))))
			return obj("success", false);
		Set<String> news = fresh(p.get("userName")).detect;
		return obj("success", true, "hasNewHW", news.remove("hw"), "hasNewQuest", news.remove("quest"), "hasNewMsg", news.remove("msg"));
	}

	static Object feedback(Map<String, String> p) {
		List<Object> item = new ArrayList<>();
		for (Map<String, String> f : rows("feedback"))
			if (f.get("username").equals(p.get("username")) && !("1".equals(p.get("censortime")) && f.get("censortime").isEmpty()))
				item.add(new LinkedHashMap<>(f));
		return obj("success", true, "item", item, "message", item.isEmpty() ? "暂无反馈" : "");
	}

	/** The time as text in the asked format, else as JSON nowTime. */
	static Object time(Map<String, String> p) {
		if (p.containsKey("format"))
			return now(p.get("format"));
		return obj("nowTime", now("yyyy-MM-dd HH:mm:ss"));
	}
}
