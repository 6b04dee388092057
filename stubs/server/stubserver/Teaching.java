/*
 * Answers teaching requests from in-memory tables: register() must run first, mapping each path
 * under /znjxpt/ in HANDLERS to a method that reads the know, book, chapter and chat rows.
 * Knowledge points are filtered by subject, and for tests testable() keeps a point only when it or
 * some point below it is marked "1". Chapters are nested by recursing on parentId, and a cover is
 * a plain 90×120 PNG in the book's hex colour. sendMsg parses the flat JSON with parseObject and
 * readString, adds a chat row with read "0" and puts "msg" into fresh(receiver). messages() sets
 * incoming rows to read "1" as it returns them, so loadNewMsg returns each incoming message only
 * once.
 */
package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.find;
import static stubserver.StubServer.fresh;
import static stubserver.StubServer.now;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.rows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The stand-in's teaching calls: knowledge-point trees, textbooks with their covers and chapter
 * trees, the subjects and grades of the books, and the chat between teachers and students (tables
 * know, book, chapter and chat of data.txt).
 */
class Teaching {

	static void register() {
		String p = "/znjxpt/";
		HANDLERS.put(p + "loadKnowTree", q -> knowTree(q.get("subject"), false));
		HANDLERS.put(p + "loadSelectKnowTree", q -> knowTree(q.get("subject"), true));
		HANDLERS.put(p + "loadBookListBySubjectGrade", Teaching::books);
		HANDLERS.put(p + "loadKemuAndGrade", Teaching::subjectsAndGrades);
		HANDLERS.put(p + "bookImgs/", Teaching::cover);
		HANDLERS.put(p + "loadBookTree", Teaching::bookTree);
		HANDLERS.put(p + "loadMsgList", q -> messages(q.get("sender"), q.get("receiver"), false));
		HANDLERS.put(p + "loadNewMsg", q -> messages(q.get("sender"), q.get("receiver"), true));
		HANDLERS.put(p + "sendMsg", Teaching::sendMsg);
	}

	/**
	 * The knowledge points of a subject (of every subject when none is given). For tests only the
	 * points marked test and the points above them.
	 */
	static Object knowTree(String subject, boolean forTest) {
		List<Map<String, String>> points = new ArrayList<>();
		for (Map<String, String> k : rows("know"))
			if (subject == null || k.get("subject").equals(subject))
				points.add(k);
		if (points.isEmpty())
			return result(false, "没有该科目的知识点");
		List<Object> list = new ArrayList<>();
		for (Map<String, String> k : points)
			if (!forTest || testable(k))
				list.add(obj("title", k.get("title"), "knowKey", k.get("knowKey"), "parentKnowKey", k.get("parentKnowKey")));
		return obj("success", true, "knowList", list);
	}

	/** Whether the point or one below it is marked test. */
	static boolean testable(Map<String, String> k) {
		if (k.get("test").equals("1"))
			return true;
		for (Map<String, String> child : rows("know"))
			if (child.get("parentKnowKey").equals(k.get("knowKey")) && testable(child))
				return true;
		return false;
	}

	/**
	 * Books whose subject contains the asked one (the search asks for 数学), of the asked grade;
	 * an empty grade asks for every grade, and a grade that is no year number is searched for in
	 * the books' names.
	 */
	static Object books(Map<String, String> p) {
		String subject = p.get("subject"), grade = p.get("grade");
		List<Object> list = new ArrayList<>();
		for (Map<String, String> b : rows("book"))
			if (b.get("subject").contains(subject)
					&& (grade.isEmpty() || b.get("grade").equals(grade) || b.get("name").contains(grade)))
				list.add(obj("id", b.get("id"), "name", b.get("name"), "publish", b.get("publish"), "grade",
						b.get("grade"), "subject", b.get("subject"), "imageUrl", b.get("imageUrl")));
		return list;
	}

	/** The subjects of the books, each with its grades: bookList [{subject, grade "7,8,9"}]. */
	static Object subjectsAndGrades(Map<String, String> p) {
		Map<String, TreeSet<Integer>> grades = new LinkedHashMap<>();
		for (Map<String, String> b : rows("book"))
			grades.computeIfAbsent(b.get("subject"), k -> new TreeSet<>()).add(Integer.valueOf(b.get("grade")));
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, TreeSet<Integer>> e : grades.entrySet()) {
			StringBuilder g = new StringBuilder();
			for (Integer n : e.getValue())
				g.append(g.length() == 0 ? "" : ",").append(n);
			list.add(obj("subject", e.getKey(), "grade", g.toString()));
		}
		return obj("success", true, "bookList", list);
	}

	/** A book's cover: a PNG in the book's colour. */
	static Object cover(Map<String, String> p) throws Exception {
		String path = p.get("@path");
		Map<String, String> b = find("book", "imageUrl", path.substring(path.lastIndexOf('/') + 1));
		if (b == null)
			throw new FileNotFoundException(path);
		BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(Integer.parseInt(b.get("cover"), 16)));
		g.fillRect(0, 0, 90, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A book's chapters as a tree: {name, id, nodes [{name, id, nodes}]}. */
	static Object bookTree(Map<String, String> p) {
		Map<String, String> b = find("book", "id", p.get("bookId"));
		if (b == null)
			return result(false, "没有该教材");
		return obj("success", true, "name", b.get("name"), "id", Integer.valueOf(b.get("id")), "nodes", chapters(b.get("id"), ""));
	}

	static List<Object> chapters(String bookId, String parentId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> c : rows("chapter"))
			if (c.get("bookId").equals(bookId) && c.get("parentId").equals(parentId))
				list.add(obj("name", c.get("name"), "id", Integer.valueOf(c.get("id")), "nodes", chapters(bookId, c.get("id"))));
		return list;
	}

	/**
	 * The conversation of sender (the asking user) with receiver, oldest first; only what receiver
	 * sent that sender has not fetched yet when onlyNew. What is returned counts as fetched.
	 */
	static Object messages(String me, String other, boolean onlyNew) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> c : rows("chat")) {
			boolean toMe = c.get("sender").equals(other) && c.get("receiver").equals(me);
			boolean fromMe = c.get("sender").equals(me) && c.get("receiver").equals(other);
			if (onlyNew ? toMe && c.get("read").equals("0") : toMe || fromMe) {
				list.add(obj("sender", c.get("sender"), "sendDate", c.get("sendDate"), "msg", c.get("msg")));
				if (toMe)
					c.put("read", "1");
			}
		}
		return list;
	}

	/** Saves a message, given as the JSON text {"sender","receiver","msg"}, and tells the receiver. */
	static Object sendMsg(Map<String, String> p) {
		Map<String, String> m = parseObject(p.get("msg"));
		if (find("user", "userName", m.get("sender")) == null || find("user", "userName", m.get("receiver")) == null)
			return result(false, "用户不存在");
		Map<String, String> row = new LinkedHashMap<>();
		row.put("sender", m.get("sender"));
		row.put("receiver", m.get("receiver"));
		row.put("msg", m.get("msg"));
		row.put("sendDate", now("yyyy-MM-dd HH:mm:ss"));
		row.put("read", "0");
		rows("chat").add(row);
		fresh(m.get("receiver")).add("msg");
		return result(true, "发送成功");
	}

	/** The string members of a flat JSON object. */
	static Map<String, String> parseObject(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		int i = s.indexOf('{') + 1;
		while (true) {
			i = s.indexOf('"', i);
			if (i < 0)
				return m;
			StringBuilder key = new StringBuilder();
			i = readString(s, i, key);
			i = s.indexOf('"', s.indexOf(':', i));
			StringBuilder value = new StringBuilder();
			i = readString(s, i, value);
			m.put(key.toString(), value.toString());
		}
	}

	/** Reads the JSON string starting at the quote at i into b; returns the index after it. */
	static int readString(String s, int i, StringBuilder b) {
		for (i++; s.charAt(i) != '"'; i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n')
					c = '\n';
				else if (c == 't')
					c = '\t';
				else if (c == 'r')
					c = '\r';
				else if (c == 'b')
					c = '\b';
				else if (c == 'f')
					c = '\f';
			}
			b.append(c);
		}
		return i + 1;
	}
}
