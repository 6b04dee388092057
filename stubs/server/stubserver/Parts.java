/*
 * Registers the exam-centre, experiment and knowledge-point handlers in the shared path table, and
 * builds each reply from the tables loaded from the data file. Paper lookups filter rows by field
 * values and throw FileNotFoundException, which answers 404, when nothing matches. A paper becomes
 * an HTML page, or the same HTML as bytes for a .doc download. Auto papers take five questions in
 * a row, wrapping around, from the pooled ten-year papers. Exam and mind-test pages carry a button
 * whose script sends the choices to the matching result handler, which scores them against stored
 * keys or score bands.
 */
package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.find;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.rows;

import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The parts' calls: sjzx (exam centre: its lists, papers, answers and .doc files), syzx (the
 * experiment trees and flash pages) and zncp (the knowledge-point tree, the exam and the mind test
 * pages with their results). Replies are in the forms the parts' code parses.
 */
class Parts {
	static void register() {
		String b = "/bookmark/", t = b + "tenyears/", c = b + "examcenter/", z = "/papercheck/";
		HANDLERS.put(b + "android/", Parts::init);
		HANDLERS.put(t + "examList.asp", q -> titles("tenyears", q.get("kemu"), q.get("years")));
		HANDLERS.put(c + "examList.asp", q -> titles("exam", q.get("kemu"), q.get("grade")));
		HANDLERS.put(c + "stexamList.asp", q -> titles("stexam", q.get("kemu"), q.get("grade")));
		HANDLERS.put(t + "context.asp", q -> paperPage(tenYears(q), false));
		HANDLERS.put(t + "anwser.asp", q -> paperPage(tenYears(q), true));
		HANDLERS.put(t + "answerdoc.asp", q -> doc(found(find("sjzx_paper", "id", q.get("id"))), true));
		HANDLERS.put(t + "androidAutoExam.asp", q -> paperPage(autoPaper(false, q.get("sum")), false));
		HANDLERS.put(t + "androidAutoExamLH.asp", q -> paperPage(autoPaper(true, q.get("sum")), false));
		HANDLERS.put(t + "autoExamAnwser.asp", q -> paperPage(autoPaper(false, q.get("td")), true));
		HANDLERS.put(t + "autoExamAnwserLH.asp", q -> paperPage(autoPaper(true, q.get("td")), true));
		// <kind>name/<grade>/<kemu>/<md5 of the title>.htm and, with the app's double slash, <title>.doc
		HANDLERS.put("/52eftdochtml/bookmark/ExamCenter/", q -> paperPage(stagePaper(q.get("@path"), true), false));
		HANDLERS.put(b + "/ExamCenter/", q -> doc(stagePaper(q.get("@path"), false), false));

		HANDLERS.put("/experiment/class/wlsy1.js", q -> experiments("wlsy"));
		HANDLERS.put("/experiment/class/hxsy1.js", q -> experiments("hxsy"));
		HANDLERS.put("/experiment/android_flash.asp", Parts::flashPage);

		HANDLERS.put(z + "js/tree-point.json", q -> Arrays.asList(point(find("zncp_point", "parent", "-1"))));
		HANDLERS.put(z + "getExam.action", Parts::examPage);
		HANDLERS.put(z + "examResult.action", Parts::examResult);
		HANDLERS.put(z + "getMindExam.action", Parts::mindPage);
		HANDLERS.put(z + "mindResult.action", Parts::mindResult);
	}

	// ---- helpers

	/** JavaScript's escape(): %XX below 256, %uXXXX above, A-Z a-z 0-9 @*_+-./ as they are. */
	static String escape(String s) {
		StringBuilder e = new StringBuilder();
		for (char ch : s.toCharArray())
			if (ch < 128 && (Character.isLetterOrDigit(ch) || "@*_+-./".indexOf(ch) >= 0))
				e.append(ch);
			else
				e.append(ch < 256 ? String.format("%%%02X", (int) ch) : String.format("%%u%04X", (int) ch));
		return e.toString();
	}

	/** The rows of a table whose fields have these values (key, value, key, value...). */
	static List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> list = new ArrayList<>();
		next: for (Map<String, String> row : rows(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!kv[i + 1].equals(row.get(kv[i])))
					continue next;
			list.add(row);
		}
		return list;
	}

	static String column(List<Map<String, String>> list, String key) {
		List<String> values = new ArrayList<>();
		for (Map<String, String> row : list)
			values.add(row.get(key));
		return String.join("|", values);
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	static Map<String, String> found(Map<String, String> row) throws FileNotFoundException {
		if (row == null)
			throw new FileNotFoundException();
		return row;
	}

	/** The first of the rows; none answers 404. */
	static Map<String, String> first(List<Map<String, String>> list) throws FileNotFoundException {
		return found(list.isEmpty() ? null : list.get(0));
	}

	// ---- sjzx

	/**
	 * The lists of tab t, URL-encoded: "names$codes$years" of the ten-year papers (t 0), else
	 * "grade names$grade codes$subject names$subject codes".
	 */
	static Object init(Map<String, String> p) {
		if (!"getInit".equals(p.get("a")))
			return "";
		List<Map<String, String>> subjects = rows("sjzx_subject"), grades = rows("sjzx_grade");
		String lists;
		if ("0".equals(p.get("t"))) {
			TreeSet<String> years = new TreeSet<>();
			for (Map<String, String> paper : where("sjzx_paper", "kind", "tenyears"))
				years.add(paper.get("term"));
			lists = column(subjects, "name") + "$" + column(subjects, "code") + "$" + String.join("|", years.descendingSet());
		} else {
			lists = column(grades, "name") + "$" + column(grades, "code") + "$" + column(subjects, "name") + "$"
					+ column(subjects, "code");
		}
		return URLEncoder.encode(lists, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** The titles of a kind's papers, JS-escaped and joined by "scsplit" after the placeholder. */
	static Object titles(String kind, String kemu, String term) {
		StringBuilder s = new StringBuilder(escape("请选择"));
		for (Map<String, String> paper : where("sjzx_paper", "kind", kind, "kemu", kemu, "term", term))
			s.append("scsplit").append(escape(paper.get("title")));
		return s.toString();
	}

	/**
	 * The ten-year paper of a page's query. The app sends examName through NetUtil.escape (%uXXXX),
	 * which the JDK's HttpServer turns away (400) before any handler: only titles without such
	 * characters reach this.
	 */
	static Map<String, String> tenYears(Map<String, String> p) throws FileNotFoundException {
		return first(where("sjzx_paper", "kind", "tenyears", "kemu", p.get("kemu"), "term", p.get("years"), "title", p.get("examName")));
	}

	/** A stage paper from ".../<kind>name/<grade>/<kemu>/<file>": the file is md5(title).htm or title.doc. */
	static Map<String, String> stagePaper(String path, boolean page) throws Exception {
		String[] part = path.substring(path.indexOf("/ExamCenter/") + 12).split("/");
		for (Map<String, String> paper : where("sjzx_paper", "kind", part[0].replace("name", ""), "term", part[1], "kemu", part[2]))
			if (part[3].equals(page ? md5(paper.get("title")) + ".htm" : paper.get("title") + ".doc"))
				return paper;
		throw new FileNotFoundException();
	}

	/** Paper N of the auto papers: five questions of the 数学 (or 物理 and 化学) papers from place N on. */
	static Map<String, String> autoPaper(boolean lh, String n) {
		List<String> questions = new ArrayList<>(), answers = new ArrayList<>();
		for (Map<String, String> paper : where("sjzx_paper", "kind", "tenyears"))
			if (paper.get("kemu").equals("shuxue") != lh) {
				questions.addAll(Arrays.asList(paper.get("questions").split("；")));
				answers.addAll(Arrays.asList(paper.get("answers").split("；")));
			}
		List<String> q = new ArrayList<>(), a = new ArrayList<>();
		for (int i = 0; i < Math.min(5, questions.size()); i++) {
			int k = (Integer.parseInt(n) + i) % questions.size();
			q.add(questions.get(k));
			a.add(answers.get(k));
		}
		return row("title", (lh ? "理化" : "数学") + "自动组卷（第" + n + "套）", "questions", String.join("；", q), "answers",
				String.join("；", a));
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String list(Map<String, String> paper, String key) {
		StringBuilder s = new StringBuilder("<ol>");
		for (String item : paper.get(key).split("；"))
			s.append("<li>").append(item).append("</li>");
		return s.append("</ol>").toString();
	}

	/** A paper's page, or its answers' page; a ten-year paper's answers offer their .doc through the app's bridge. */
	static Object paperPage(Map<String, String> paper, boolean answers) {
		if (!answers)
			return html(paper.get("title"), list(paper, "questions"));
		String download = paper.containsKey("id") ? "<p><button onclick=\"webactivity.downLoadDoc('tenyears/answerdoc.asp?id="
				+ paper.get("id") + "','" + paper.get("title") + "答案.doc')\">下载答案</button></p>" : "";
		return html(paper.get("title") + " 答案", list(paper, "answers") + download);
	}

	/** A paper (or its answers) as a Word document (Word opens HTML saved as .doc). */
	static Object doc(Map<String, String> paper, boolean answers) {
		return ((String) paperPage(paper, false) + (answers ? list(paper, "answers") : "")).getBytes(StandardCharsets.UTF_8);
	}

	// ---- syzx

	/** An experiment tree as the script lines the app reads; experiments for members sit in if(popedom==1) blocks. */
	static Object experiments(String tree) {
		StringBuilder s = new StringBuilder(tree + " = new dTree('" + tree + "');\n");
		for (Map<String, String> n : where("syzx_node", "tree", tree)) {
			String line = tree + ".add(" + n.get("id") + "," + n.get("parent") + ",'" + n.get("title") + "'"
					+ (n.containsKey("file") ? ",'" + n.get("file") + "'" : "") + ");\n";
			s.append("1".equals(n.get("popedom")) ? "if(popedom==1)\n{\n" + line + "}\n" : line);
		}
		return s.append("document.write(" + tree + ");\n").toString();
	}

	static Object flashPage(Map<String, String> p) throws Exception {
		Map<String, String> n = first(where("syzx_node", "file", p.get("filename")));
		return html(n.get("title"), "<embed src=\"/experiment/flash/" + n.get("file")
				+ "\" type=\"application/x-shockwave-flash\" width=\"100%\" height=\"90%\"/>");
	}

	// ---- zncp

	/** A knowledge point with the points below it, as tree-point.json has them. */
	static Map<String, Object> point(Map<String, String> row) {
		List<Object> children = new ArrayList<>();
		for (Map<String, String> child : where("zncp_point", "parent", row.get("id")))
			children.add(point(child));
		return obj("id", row.get("id"), "text", row.get("text"), "leaf", children.isEmpty(), "children", children);
	}

	/**
	 * The exam on the points ("id@,id@"): up to questCount questions of the points, those of the
	 * asked difficulty first. Its button opens examResult.action with the choices.
	 */
	static Object examPage(Map<String, String> p) {
		List<String> points = Arrays.asList(p.get("points").replace("@", "").split(","));
		List<Map<String, String>> quests = new ArrayList<>();
		for (boolean sameDiff : new boolean[] { true, false })
			for (Map<String, String> q : rows("zncp_quest"))
				if (points.contains(q.get("point")) && q.get("diff").equals(p.get("questDiff")) == sameDiff
						&& quests.size() < Integer.parseInt(p.get("questCount")))
					quests.add(q);
		StringBuilder s = new StringBuilder("<form>");
		List<String> ids = new ArrayList<>();
		for (Map<String, String> q : quests) {
			ids.add(q.get("id"));
			s.append("<p>").append(ids.size()).append(". ").append(q.get("text")).append("<br/>");
			String[] choices = q.get("choices").split("；");
			for (int i = 0; i < choices.length; i++)
				s.append("<label><input type=\"radio\" name=\"q").append(q.get("id")).append("\" value=\"").append((char) ('A' + i))
						.append("\"/>").append((char) ('A' + i)).append(". ").append(choices[i]).append("</label> ");
			s.append("</p>");
		}
		s.append("</form><button onclick=\"var a=[];[").append(String.join(",", ids)).append("].forEach(function(id){")
				.append("var c=document.querySelector('input[name=q'+id+']:checked');a.push(id+':'+(c?c.value:''));});")
				.append("location.href='examResult.action?answers='+a.join(',');\">交卷</button>");
		return html("智能测评（" + p.get("questDiff") + "，" + quests.size() + "题）", s.toString());
	}

	/** The score of answers "id:choice,...", with each question's key. */
	static Object examResult(Map<String, String> p) throws Exception {
		int right = 0;
		StringBuilder s = new StringBuilder("<ol>");
		String[] answers = p.get("answers").split(",");
		for (String a : answers) {
			String[] idChoice = a.split(":", 2);
			Map<String, String> q = found(find("zncp_quest", "id", idChoice[0]));
			boolean ok = q.get("key").equals(idChoice[1]);
			right += ok ? 1 : 0;
			s.append("<li>").append(q.get("text")).append("：").append(ok ? "正确" : "错误，正确答案 " + q.get("key")).append("</li>");
		}
		return html("测评结果：答对 " + right + " / " + answers.length + " 题", s + "</ol>");
	}

	/** The questions of a mind test, each answered 1 (从不) to 4 (总是); the button opens mindResult.action. */
	static Object mindPage(Map<String, String> p) {
		List<Map<String, String>> quests = where("zncp_mind", "topic", p.get("points"));
		StringBuilder s = new StringBuilder();
		String[] scale = { "从不", "有时", "经常", "总是" };
		for (int i = 0; i < quests.size(); i++) {
			s.append("<p>").append(i + 1).append(". ").append(quests.get(i).get("text")).append("<br/>");
			for (int k = 0; k < scale.length; k++)
				s.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(k + 1).append("\"/>")
						.append(scale[k]).append("</label> ");
			s.append("</p>");
		}
		s.append("<button onclick=\"var a=[];for(var i=0;i<").append(quests.size())
				.append(";i++){var c=document.querySelector('input[name=q'+i+']:checked');a.push(c?c.value:1);}")
				.append("location.href='mindResult.action?points=").append(p.get("points"))
				.append("&scores='+a.join(',');\">提交</button>");
		return html(p.get("points") + "测评", s.toString());
	}

	/** The band of a mind test's total score: the level with the highest min not above it. */
	static Object mindResult(Map<String, String> p) throws Exception {
		int total = 0;
		for (String score : p.get("scores").split(","))
			total += Integer.parseInt(score);
		Map<String, String> band = null;
		for (Map<String, String> level : where("zncp_mindlevel", "topic", p.get("points")))
			if (Integer.parseInt(level.get("min")) <= total && (band == null || Integer.parseInt(level.get("min")) > Integer.parseInt(band.get("min"))))
				band = level;
		return html(p.get("points") + "测评结果：" + total + " 分", "<p>" + found(band).get("text") + "</p>");
	}
}
