/*
 * Keeps papers and their sendings in the paper, homework, homeworkstudent and task rows. savePaper
 * checks the request and adds a paper row. sendHomeWork and saveTask both run refuse first; send
 * then adds one homework row and one homeworkstudent row per distinct student, each with counts of
 * zero. saveTask replaces any earlier schedule for the same paper: it stores a task row and a
 * TimerTask, kept in waiting under the paper tag, on a daemon timer made on first use. When the
 * task fires it sends only if it can still remove its own task row while holding the StubServer
 * lock, so unschedule stops a sending whether or not the timer has already started it. The
 * statistics and paper pages only read these rows, and a tag that is not held raises
 * FileNotFoundException.
 */
package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.classIds;
import static stubserver.StubServer.find;
import static stubserver.StubServer.fresh;
import static stubserver.StubServer.now;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.rows;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Papers and their publishing: the paper editor's pages that offer questions (table quest) by
 * knowledge point or chapter (tables know and chapter), saving papers (table paper), sending them
 * to students now or at a set time (tables homework, homeworkstudent and task), the teachers'
 * published and unpublished lists, and the pages of a paper and of its statistics. A page the
 * server does not hold answers 404.
 */
class Papers {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** The scheduled sendings waiting for their time: paperTag -> its timer task. */
	static final Map<String, TimerTask> waiting = new HashMap<>();
	/** Made at the first scheduled sending (only in the stand-in that serves). */
	static Timer timer;

	static void register() {
		String p = "/znjxpt/";
		HANDLERS.put(p + "saveOnlinePaper", Papers::savePaper);
		HANDLERS.put(p + "savePaper", Papers::savePaper);
		HANDLERS.put(p + "loadNoSendPaperList", q -> unpublished(q.get("username"), "test"));
		HANDLERS.put(p + "loadNoSendWorkList", q -> unpublished(q.get("username"), "homework"));
		HANDLERS.put(p + "loadTeacherOnlineWorkList", q -> published(q.get("teacherId"), "test"));
		HANDLERS.put(p + "loadTeacherHomeWorkList", q -> published(q.get("teacherId"), "homework"));
		HANDLERS.put(p + "sendHomeWork", Papers::sendHomeWork);
		HANDLERS.put(p + "saveTaskSendHomeWork", Papers::saveTask);
		HANDLERS.put(p + "deleteTaskSendHomeWork", Papers::deleteTask);
		// the editor's pages
		HANDLERS.put(p + "showRandomSelectQuestByBook", q -> pickPage(q, q.get("knowIds")));
		HANDLERS.put(p + "showRandomSelectQuest", q -> pickPage(q, q.get("knows")));
		HANDLERS.put(p + "showSelectQuestByIds", Papers::pickedPage);
		HANDLERS.put(p + "createOnlinePaperToPage", q -> builtPage(q, "saveOnlinePaper"));
		HANDLERS.put(p + "createBookPaperToPage", q -> builtPage(q, "savePaper"));
		HANDLERS.put(p + "bookOnlineByStudentDIY", q -> builtPage(q, null));
		// the statistics pages
		HANDLERS.put(p + "workOnlineTeacherTJForQuest", q -> questStats(sending(q.get("workTag"))));
		HANDLERS.put(p + "workOnlineTeacherTJForScoreByClass", q -> classStats(sending(q.get("workTag")), q.get("teacherId")));
		HANDLERS.put(p + "HomeWorkNewTongJi", q -> classStats(sending(q.get("homeWorkTag")), null));
		// pages that the students' screens load too: whichever stand-in registers first answers them
		HANDLERS.putIfAbsent(p + "loadPaperByPaperTag", q -> paperPage(paper(q.get("paperTags")), null));
		HANDLERS.putIfAbsent(p + "loadPaperByHomeWorkTag", q -> {
			Map<String, String> hw = sending(q.get("homeWorktag"));
			return paperPage(paper(hw.get("paperTag")), hw);
		});
		HANDLERS.putIfAbsent(p + "loadWorkOnlineOneStuTJ", q -> studentStats(sending(q.get("workTag")), q.get("username")));
	}

	// ---- saving and the lists

	/** Saves a paper: a test when it comes with a time (times), else homework. */
	static Object savePaper(Map<String, String> p) {
		Map<String, String> u = find("user", "userName", p.get("username"));
		String tag = p.get("paperTags"), ids = p.get("questIds"), times = p.get("times");
		if (u == null)
			return result(false, "用户不存在");
		if (tag == null || tag.isEmpty() || paperOrNull(tag) != null)
			return result(false, "试卷标识无效");
		if (p.get("paperTitle") == null || p.get("paperTitle").isEmpty())
			return result(false, "试卷名称不能为空");
		if (ids == null || ids.isEmpty())
			return result(false, "试卷中没有题目");
		for (String id : ids.split(","))
			if (find("quest", "id", id) == null)
				return result(false, "题目不存在：" + id);
		if (times != null && !times.matches("[1-9][0-9]*"))
			return result(false, "考试时间无效");
		Map<String, String> paper = new LinkedHashMap<>();
		paper.put("id", String.valueOf(rows("paper").size() + 1));
		paper.put("tag", tag);
		paper.put("title", p.get("paperTitle"));
		paper.put("username", u.get("userName"));
		paper.put("kind", times == null ? "homework" : "test");
		paper.put("subject", p.get("subject") == null ? "" : p.get("subject"));
		paper.put("questIds", ids);
		paper.put("times", times == null ? "" : times);
		paper.put("date", now(TIME));
		rows("paper").add(paper);
		return result(true, "保存成功");
	}

	/** A user's papers of a kind that were never sent, newest first, with their scheduled sending. */
	static Object unpublished(String username, String kind) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> paper : rows("paper")) {
			if (!paper.get("username").equals(username) || !paper.get("kind").equals(kind)
					|| find("homework", "paperTag", paper.get("tag")) != null)
				continue;
			Map<String, String> task = find("task", "paperTag", paper.get("tag"));
			list.add(0, obj("id", paper.get("id"), "tag", paper.get("tag"), "title", paper.get("title"), "status", "0",
					"date", paper.get("date"), "group", paper.get("subject"),
					"content", "共" + paper.get("questIds").split(",").length + "题",
					"haveTask", task == null ? 0 : 1, "taskSendDate", task == null ? "" : task.get("taskSendDate")));
		}
		return list;
	}

	/** A teacher's sendings of a kind, newest first; the counts are over its students. */
	static Object published(String teacherId, String kind) {
		Map<String, String> t = find("user", "userName", teacherId);
		List<Object> list = new ArrayList<>();
		for (Map<String, String> hw : rows("homework")) {
			if (!hw.get("teacherId").equals(teacherId) || !hw.get("kind").equals(kind))
				continue;
			int answered = 0, errors = 0, opened = 0;
			for (Map<String, String> s : students(hw.get("homeworktag"))) {
				answered += Integer.parseInt(s.get("havedAnswer"));
				errors += Integer.parseInt(s.get("errorNum"));
				opened += Integer.parseInt(s.get("openCount"));
			}
			Map<String, String> paper = paperOrNull(hw.get("paperTag"));
			list.add(0, obj("id", hw.get("id"), "homeWorkType", kind.equals("test") ? 4 : 1, "havedAnswer", answered,
					"errorNum", errors, "groupTime", hw.get("createdate").substring(0, 10), "homeworktag", hw.get("homeworktag"),
					"createdate", hw.get("createdate"), "msg", hw.get("msg"), "teacherName", t.get("realName"),
					"openCount", String.valueOf(opened), "title", paper.get("title"), "subject", paper.get("subject")));
		}
		return list;
	}

	/** Sends a paper to the students now. */
	static Object sendHomeWork(Map<String, String> p) {
		String tag = p.get("homeworkTag");
		if (tag == null || tag.isEmpty() || find("homework", "homeworktag", tag) != null)
			return result(false, "作业标识无效");
		String refused = refuse(p);
		if (refused != null)
			return result(false, refused);
		send(tag, p.get("paperTag"), p.get("teacherId"), p.get("students"), p.get("homeworkMsg"), p.get("openAnswer"), now(TIME));
		return result(true, "发布成功");
	}

	/** Why a sending cannot be made (no such teacher or paper, no students, not the teacher's), or null. */
	static String refuse(Map<String, String> p) {
		Map<String, String> t = find("user", "userName", p.get("teacherId"));
		if (t == null || !t.get("power").equals("1"))
			return "只有老师可以发布";
		if (paperOrNull(p.get("paperTag")) == null)
			return "试卷不存在";
		String students = p.get("students");
		if (students == null || students.isEmpty())
			return "没有选择学生";
		for (String name : students.split(",")) {
			Map<String, String> s = find("user", "userName", name);
			if (s == null || !s.get("power").equals("2") || !classIds(t).contains(s.get("classId")))
				return name + "不是您班上的学生";
		}
		return null;
	}

	static void send(String tag, String paperTag, String teacherId, String students, String msg, String openAnswer, String date) {
		String kind = paperOrNull(paperTag).get("kind");
		rows("homework").add(row("id", String.valueOf(rows("homework").size() + 1), "homeworktag", tag, "paperTag", paperTag,
				"teacherId", teacherId, "kind", kind, "msg", msg == null ? "" : msg,
				"openAnswer", "0".equals(openAnswer) ? "0" : "1", "createdate", date));
		for (String name : new LinkedHashSet<>(Arrays.asList(students.split(",")))) {
			rows("homeworkstudent").add(row("homeworktag", tag, "student", name, "havedAnswer", "0", "errorNum", "0",
					"openCount", "0", "score", ""));
			fresh(name).add(kind.equals("test") ? "paper" : "hw");
		}
	}

	/** Schedules a sending (in place of one the paper already had); at its time it is sent. */
	static Object saveTask(Map<String, String> p) throws Exception {
		String refused = refuse(p);
		if (refused != null)
			return result(false, refused);
		SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.CHINA);
		format.setLenient(false);
		java.util.Date date;
		try {
			date = format.parse(p.get("taskSendDate"));
		} catch (ParseException | NullPointerException e) {
			return result(false, "发布时间无效");
		}
		String paperTag = p.get("paperTag");
		unschedule(paperTag);
		final Map<String, String> task = row("paperTag", paperTag, "teacherId", p.get("teacherId"), "students", p.get("students"),
				"openAnswer", "0".equals(p.get("openAnswer")) ? "0" : "1", "taskSendDate", format.format(date));
		rows("task").add(task);
		TimerTask send = new TimerTask() {
			@Override
			public void run() {
				synchronized (StubServer.class) {
					if (!rows("task").remove(task))
						return;
					waiting.remove(task.get("paperTag"));
					send(java.util.UUID.randomUUID().toString(), task.get("paperTag"), task.get("teacherId"), task.get("students"), "",
							task.get("openAnswer"), task.get("taskSendDate"));
				}
			}
		};
		waiting.put(paperTag, send);
		if (timer == null)
			timer = new Timer("scheduled sendings", true);
		timer.schedule(send, date);
		return result(true, "定时发布设置成功");
	}

	static Object deleteTask(Map<String, String> p) {
		return unschedule(p.get("paperTag")) ? result(true, "已取消定时发布") : result(false, "该试卷没有定时发布");
	}

	/** Drops the paper's scheduled sending; false when it had none. */
	static boolean unschedule(String paperTag) {
		Map<String, String> task = find("task", "paperTag", paperTag);
		if (task == null)
			return false;
		rows("task").remove(task);
		TimerTask send = waiting.remove(paperTag);
		if (send != null)
			send.cancel();
		return true;
	}

	// ---- data helpers

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, String> paperOrNull(String tag) {
		return tag == null ? null : find("paper", "tag", tag);
	}

	/** The paper with that tag; a page for any other is not held. */
	static Map<String, String> paper(String tag) throws FileNotFoundException {
		Map<String, String> paper = paperOrNull(tag);
		if (paper == null)
			throw new FileNotFoundException(tag);
		return paper;
	}

	/** The sending with that tag; a page for any other is not held. */
	static Map<String, String> sending(String tag) throws FileNotFoundException {
		Map<String, String> hw = tag == null ? null : find("homework", "homeworktag", tag);
		if (hw == null)
			throw new FileNotFoundException(tag);
		return hw;
	}

	static List<Map<String, String>> students(String homeworktag) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> s : rows("homeworkstudent"))
			if (s.get("homeworktag").equals(homeworktag))
				list.add(s);
		return list;
	}

	static List<Map<String, String>> quests(String ids) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : ids.split(","))
			if (find("quest", "id", id) != null)
				list.add(find("quest", "id", id));
		return list;
	}

	/**
	 * The knowledge points named by a list "a,b,": chapter ids or names (the points their sections
	 * teach), or knowledge-point titles or keys (the point and the points below it).
	 */
	static Set<String> knowKeys(String names) {
		Set<String> keys = new LinkedHashSet<>();
		for (String name : names == null ? new String[0] : names.split(",")) {
			if (name.trim().isEmpty())
				continue;
			for (Map<String, String> c : rows("chapter"))
				if (c.get("id").equals(name.trim()) || c.get("name").equals(name.trim()))
					chapterKeys(c, keys);
			for (Map<String, String> k : rows("know"))
				if (k.get("title").equals(name.trim()) || k.get("knowKey").equals(name.trim()))
					pointKeys(k, keys);
		}
		return keys;
	}

	static void chapterKeys(Map<String, String> c, Set<String> keys) {
		if (!c.get("know").isEmpty())
			keys.add(c.get("know"));
		for (Map<String, String> sub : rows("chapter"))
			if (sub.get("parentId").equals(c.get("id")))
				chapterKeys(sub, keys);
	}

	static void pointKeys(Map<String, String> k, Set<String> keys) {
		keys.add(k.get("knowKey"));
		for (Map<String, String> sub : rows("know"))
			if (sub.get("parentKnowKey").equals(k.get("knowKey")))
				pointKeys(sub, keys);
	}

	static boolean matches(String value, String wanted) {
		return wanted == null || wanted.isEmpty() || value.equals(wanted);
	}

	// ---- pages

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + title + "</title><style>body{font-family:sans-serif;margin:8px}.quest{border-bottom:1px solid #ccc;"
				+ "padding:6px 0}table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px}</style></head><body>"
				+ "<h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String questHtml(int n, Map<String, String> q, String buttons) {
		return "<div class='quest' id='q" + q.get("id") + "'><p>" + n + ".【" + q.get("type") + "·" + q.get("diff") + "】"
				+ q.get("text") + "</p>" + buttons + "</div>";
	}

	/**
	 * Questions to pick, up to questNum for each knowledge point, of the asked type, source
	 * (quesclass) and difficulty (diff, with 题 added); the page adds and removes them with the
	 * bridge.
	 */
	static Object pickPage(Map<String, String> p, String names) {
		String diff = p.get("diff") == null ? "" : p.get("diff").replaceAll("题$", "");
		int num = p.get("questNum") == null ? Integer.MAX_VALUE : Integer.parseInt(p.get("questNum"));
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (String key : knowKeys(names)) {
			int taken = 0;
			for (Map<String, String> q : rows("quest"))
				if (taken < num && q.get("know").equals(key) && matches(q.get("type"), p.get("type"))
						&& matches(q.get("quesclass"), p.get("quesclass")) && matches(q.get("diff"), diff)) {
					taken++;
					String id = q.get("id");
					b.append(questHtml(++n, q, "<button onclick=\"window.android.addQuest('" + id + "')\">加入试卷</button>"
							+ "<button onclick=\"window.android.removeQuest('" + id + "')\">移出试卷</button>"
							+ "<button onclick=\"window.android.openQuestion('" + id + "','" + q.get("subject") + "')\">查看解答</button>"));
				}
		}
		return page("选题", n == 0 ? "<p>没有符合条件的题目</p>" : b.toString());
	}

	/** The picked questions (the preview), each can be taken out again. */
	static Object pickedPage(Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (Map<String, String> q : quests(p.get("questIds") == null ? "" : p.get("questIds")))
			b.append(questHtml(++n, q, "<button onclick=\"window.android.removeQuest('" + q.get("id") + "');"
					+ "this.parentNode.style.display='none'\">移出试卷</button>"));
		return page("预览（共" + n + "题）", b.toString());
	}

	/**
	 * A paper built from the knowledge points: xuanzeNum choice, tiankongNum fill-in and jiedaNum
	 * worked questions of the difficulty paperDiff (易, 中, 难); with no numbers every question of
	 * the points. The page's save sends it with the given action and reports to the bridge (saveOk);
	 * without an action it is a student's own test, answered on the page and marked there.
	 */
	static Object builtPage(Map<String, String> p, String action) {
		String[] types = { "选择题", "填空题", "解答题" };
		int[] want = { count(p.get("xuanzeNum")), count(p.get("tiankongNum")), count(p.get("jiedaNum")) };
		boolean all = want[0] + want[1] + want[2] == 0;
		String diff = p.get("paperDiff") == null ? "" : p.get("paperDiff");
		diff = diff.equals("易") ? "容易" : diff.equals("中") ? "中等" : diff.equals("难") ? "较难" : diff;
		Set<String> keys = knowKeys(p.get("knowIds") != null ? p.get("knowIds") : p.get("knows"));
		List<Map<String, String>> chosen = new ArrayList<>();
		for (int t = 0; t < types.length; t++) {
			int taken = 0;
			for (Map<String, String> q : rows("quest"))
				if (keys.contains(q.get("know")) && q.get("type").equals(types[t]) && (all || taken < want[t] && matches(q.get("diff"), diff))) {
					taken++;
					chosen.add(q);
				}
		}
		if (chosen.isEmpty())
			return page("组卷", "<p>没有符合条件的题目</p>");
		StringBuilder b = new StringBuilder(), ids = new StringBuilder(), answers = new StringBuilder();
		int n = 0;
		for (Map<String, String> q : chosen) {
			b.append(questHtml(++n, q, action != null ? "" : "<input class='ans' size='12'>"));
			ids.append(ids.length() == 0 ? "" : ",").append(q.get("id"));
			answers.append(answers.length() == 0 ? "'" : ",'").append(q.get("answer").replace("'", "\\'")).append("'");
		}
		if (action == null)
			return page("自主测试（共" + n + "题）", "<div id='qs' style='display:none'>" + b + "<button onclick=\"window.android"
					+ ".submitPaper('确定交卷吗？')\">交卷</button></div><script>var key=[" + answers + "];"
					+ "window.onload=function(){window.android.startPaperTime('本次测试共" + n + "题，点确定开始答题')};"
					+ "function startPaperTimeCallBack(){document.getElementById('qs').style.display='block'}"
					+ "function savePaper(){var a=document.getElementsByClassName('ans'),right=0;"
					+ "for(var i=0;i<a.length;i++)if(a[i].value.trim()==key[i])right++;"
					+ "window.android.alertDialog('交卷成功，答对'+right+'题，共" + n + "题')}</script>");
		String subject = chosen.get(0).get("subject");
		b.append("<script>function save(title,time){var tag='p'+new Date().getTime(),x=new XMLHttpRequest();")
				.append("x.open('POST','").append(action).append("',false);")
				.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
				.append("x.send('questIds=").append(ids).append("&paperTags='+tag+'&paperTitle='+encodeURIComponent(title||'")
				.append(subject).append("')+'&username=").append(p.get("username")).append("&subject=")
				.append(subject).append("'+(time?'&times='+time:''));")
				.append("window.fdw.saveOk(JSON.parse(x.responseText).success?'true':'false',tag);}")
				.append("function savePaper(title){save(title);}function saveOnlinePaper(title,time){save(title,time);}")
				.append("function startPaperTimeCallBack(){}</script>");
		return page("组卷（共" + n + "题）", b.toString());
	}

	static int count(String n) {
		return n == null || !n.matches("[0-9]+") ? 0 : Integer.parseInt(n);
	}

	/** A paper's questions; for a sending also its teacher's words. */
	static Object paperPage(Map<String, String> paper, Map<String, String> hw) {
		StringBuilder b = new StringBuilder();
		if (hw != null && !hw.get("msg").isEmpty())
			b.append("<p>老师留言：").append(hw.get("msg")).append("</p>");
		if (!paper.get("times").isEmpty())
			b.append("<p>考试时间：").append(paper.get("times")).append("分钟</p>");
		int n = 0;
		for (Map<String, String> q : quests(paper.get("questIds")))
			b.append(questHtml(++n, q, "<button onclick=\"window.android.openQuestion('" + q.get("id") + "','"
					+ q.get("subject") + "')\">查看解答</button>"));
		return page(paper.get("title"), b.toString());
	}

	/** Each question of a sending with how many of its students have answered. */
	static Object questStats(Map<String, String> hw) throws FileNotFoundException {
		List<Map<String, String>> students = students(hw.get("homeworktag"));
		int answered = 0;
		for (Map<String, String> s : students)
			answered += Integer.parseInt(s.get("havedAnswer"));
		StringBuilder b = new StringBuilder("<p>已交 " + answered + " 人，共 " + students.size() + " 人</p>");
		int n = 0;
		for (Map<String, String> q : quests(paper(hw.get("paperTag")).get("questIds")))
			b.append(questHtml(++n, q, "<button onclick=\"window.android.openAnswer('" + q.get("id") + "','" + q.get("subject")
					+ "')\">查看解答</button>"));
		return page(paper(hw.get("paperTag")).get("title") + " 题目分析", b.toString());
	}

	/** The students of a sending by class (only the teacher's classes when teacherId is given). */
	static Object classStats(Map<String, String> hw, String teacherId) throws FileNotFoundException {
		Map<String, String> t = teacherId == null ? null : find("user", "userName", teacherId);
		StringBuilder b = new StringBuilder("<table><tr><th>班级</th><th>学生</th><th>状态</th><th>错题</th><th>得分</th></tr>");
		int answered = 0, all = 0;
		for (Map<String, String> s : students(hw.get("homeworktag"))) {
			Map<String, String> u = find("user", "userName", s.get("student"));
			if (u == null || t != null && !classIds(t).contains(u.get("classId")))
				continue;
			all++;
			answered += Integer.parseInt(s.get("havedAnswer"));
			Map<String, String> c = find("class", "id", u.get("classId"));
			b.append("<tr><td>").append(c == null ? "" : c.get("name")).append("</td><td>").append(u.get("realName"))
					.append("</td><td>").append(s.get("havedAnswer").equals("1") ? "已交" : "未交").append("</td><td>")
					.append(s.get("errorNum")).append("</td><td>").append(s.get("score")).append("</td></tr>");
		}
		b.append("</table><p>已交 ").append(answered).append(" 人，共 ").append(all).append(" 人</p>");
		return page(paper(hw.get("paperTag")).get("title") + " 成绩统计", b.toString());
	}

	/** One student's result in a sending; not held for a student it was not sent to. */
	static Object studentStats(Map<String, String> hw, String student) throws FileNotFoundException {
		Map<String, String> s = null;
		for (Map<String, String> one : students(hw.get("homeworktag")))
			if (one.get("student").equals(student))
				s = one;
		if (s == null)
			throw new FileNotFoundException(student);
		Map<String, String> u = find("user", "userName", student);
		String body = "<p>学生：" + u.get("realName") + "</p>" + (s.get("havedAnswer").equals("1")
				? "<p>得分：" + s.get("score") + "</p><p>错题：" + s.get("errorNum") + "道</p>" : "<p>尚未交卷</p>");
		return page(paper(hw.get("paperTag")).get("title"), body);
	}
}
