package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.find;
import static stubserver.StubServer.now;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.rows;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The student's side: the tests and homework sent to a student (tables homework, homeworkstudent
 * and paper of Papers.java) with their pages, the answers handed in (table workanswer) and the
 * answers looked at (table questhit); the question list (table question of Asking.java); the
 * answer pages of paper questions (quest) and of library questions (library, solution); the
 * micro-lesson tree and the pre-exam summary. Pages the server does not hold answer 404.
 */
class StudentWork {
	/** Subject codes as the question list and the summary send them. */
	static final Map<String, String> SUBJECTS = Papers.row("100", "小学数学", "200", "初中数学", "201", "初中物理", "202", "初中化学");
	static final String[] SECTIONS = { "tm", "zbts", "xxjd", "jhfs", "gglx", "zsd" };
	static final int PAGE = 10;

	static void register() {
		String p = "/znjxpt/", w = "/jcb/";
		HANDLERS.put(p + "loadStudentOnlineWorkList", q -> works(q.get("studentId"), "test"));
		HANDLERS.put(p + "loadStudentHomeWorkList", q -> works(q.get("studentId"), "homework"));
		HANDLERS.put(p + "loadHomeWorkPage", q -> workPage(q.get("homeWorktag"), q.get("studentId"), false));
		HANDLERS.put(p + "loadOnlineWorkByworkTag", q -> workPage(q.get("homeworkTag"), q.get("studentId"), false));
		HANDLERS.put(p + "loadOnlineWorkQuestError", q -> workPage(q.get("homeworkTag"), q.get("studentId"), true));
		HANDLERS.put(p + "saveOnlineWork", StudentWork::handIn);
		HANDLERS.put(p + "addHomeWorkQuestHits", StudentWork::hit);
		HANDLERS.putIfAbsent(p + "loadWorkOnlineOneStuTJ", q -> Papers.studentStats(Papers.sending(q.get("workTag")), q.get("username")));
		HANDLERS.put(p + "loadDBAnswerHtml", q -> questAnswer(q.get("questId"), "tm"));
		HANDLERS.put(p + "loadHomeWorkQuestPage", StudentWork::homeworkQuestPage);
		HANDLERS.put(p + "loadHomeWorkQuestWeiKe", StudentWork::homeworkQuestLesson);
		HANDLERS.put(p + "loadKnowForWeiKe", StudentWork::knowForLessons);
		HANDLERS.put(p + "helpUserZongJie", StudentWork::summary);
		HANDLERS.put(w + "getUserQuestionList", StudentWork::questionList);
		HANDLERS.put(w + "renameAnswer", StudentWork::rename);
		HANDLERS.put(w + "deleteAnswer", q -> {
			rows("question").remove(question(q.get("id")));
			return result(true, "删除成功");
		});
		HANDLERS.put(w + "openExplainAnswer", q -> {
			Map<String, String> asked = question(q.get("sid"));
			return obj("imgStr", asked.get("image"), "explain", asked.get("explain"));
		});
		HANDLERS.put(w + "loadAnswerHtmlBySID", StudentWork::userAnswer);
		HANDLERS.put(w + "lftAnswer/searchNewAnswerBySid", q -> libraryAnswer(q.get("sid")));
		HANDLERS.put(w + "saveIdea", StudentWork::saveIdea);
	}

	// ---- tests and homework

	/** The sendings of a kind to a student, newest first, with the student's state in each. */
	static Object works(String student, String kind) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> s : rows("homeworkstudent")) {
			Map<String, String> hw = find("homework", "homeworktag", s.get("homeworktag"));
			if (!s.get("student").equals(student) || !hw.get("kind").equals(kind))
				continue;
			Map<String, String> paper = find("paper", "tag", hw.get("paperTag")), t = find("user", "userName", hw.get("teacherId"));
			list.add(obj("id", hw.get("id"), "homeWorkType", kind.equals("test") ? 4 : 1,
					"havedAnswer", Integer.parseInt(s.get("havedAnswer")), "errorNum", Integer.parseInt(s.get("errorNum")),
					"subject", paper.get("subject"), "title", paper.get("title"), "groupTime", hw.get("createdate").substring(0, 10),
					"homeworktag", hw.get("homeworktag"), "createdate", hw.get("createdate"), "msg", hw.get("msg"),
					"teacherName", t.get("realName"), "openCount", s.get("openCount"), "openAnswer", Integer.parseInt(hw.get("openAnswer"))));
		}
		list.sort((a, b) -> ((String) ((Map<?, ?>) b).get("createdate")).compareTo((String) ((Map<?, ?>) a).get("createdate")));
		return list;
	}

	/** The student's row of a sending; a page for a student it was not sent to is not held. */
	static Map<String, String> sentTo(Map<String, String> hw, String student) throws FileNotFoundException {
		for (Map<String, String> s : Papers.students(hw.get("homeworktag")))
			if (s.get("student").equals(student))
				return s;
		throw new FileNotFoundException(student);
	}

	static Map<String, String> handedIn(String tag, String student, String questId) {
		for (Map<String, String> a : rows("workanswer"))
			if (a.get("homeworktag").equals(tag) && a.get("student").equals(student) && a.get("questId").equals(questId))
				return a;
		return null;
	}

	static boolean looked(String tag, String student, String questId) {
		for (Map<String, String> h : rows("questhit"))
			if (h.get("homeworktag").equals(tag) && h.get("student").equals(student) && h.get("questId").equals(questId))
				return true;
		return false;
	}

	/**
	 * A sending as its student sees it (and is then marked opened): before handing in a form to
	 * answer in (a test is shown once the app has confirmed the start: startAns), whose savePaper
	 * hands it in and reports to the bridge; after, each question with the student's answer and
	 * the right one (errors: only the wrong ones). Answers of homework can be opened at any time.
	 */
	static Object workPage(String tag, String student, boolean errors) throws FileNotFoundException {
		Map<String, String> hw = Papers.sending(tag), s = sentTo(hw, student), paper = Papers.paper(hw.get("paperTag"));
		boolean test = hw.get("kind").equals("test"), done = s.get("havedAnswer").equals("1");
		s.put("openCount", "1");
		StringBuilder b = new StringBuilder();
		if (!hw.get("msg").isEmpty())
			b.append("<p>老师留言：").append(hw.get("msg")).append("</p>");
		if (done)
			b.append("<p>得分：").append(s.get("score")).append("，答错").append(s.get("errorNum")).append("题</p>");
		else if (test)
			b.append("<div id='start'><p>共").append(paper.get("questIds").split(",").length).append("题，考试时间")
					.append(paper.get("times")).append("分钟</p><button onclick='window.android.startAnswer()'>开始答卷</button></div>");
		b.append("<form id='paper'").append(test && !done ? " style='display:none'" : "").append(">");
		int n = 0;
		for (Map<String, String> q : Papers.quests(paper.get("questIds"))) {
			Map<String, String> a = handedIn(tag, student, q.get("id"));
			n++;
			if (errors && (a == null || a.get("right").equals("1")))
				continue;
			String look = "<button type='button' onclick=\"window.android." + (errors ? "openWrongQuestion('" + q.get("id") + "','" + n
					: "openAnswer('" + q.get("id") + "','" + q.get("subject")) + "')\">查看解答</button>"
					+ (looked(tag, student, q.get("id")) ? "（已看解答）" : "");
			String body;
			if (done)
				body = "<p>你的答案：" + (a == null ? "" : a.get("answer")) + (a != null && a.get("right").equals("1") ? " ✓" : " ✗")
						+ "　正确答案：" + q.get("answer") + "</p>" + look;
			else if (q.get("type").equals("选择题"))
				body = choices(q.get("id")) + (test ? "" : look);
			else
				body = "<input name='a" + q.get("id") + "'/>" + (test ? "" : look);
			b.append(Papers.questHtml(n, q, body));
		}
		if (!done)
			b.append("<button type='button' onclick=\"window.android.submitPaper('确定交卷吗？')\">交卷</button>");
		b.append("</form><script>function startAns(){document.getElementById('start').style.display='none';")
				.append("document.getElementById('paper').style.display='block';}")
				.append("function savePaper(){var f=document.getElementById('paper'),a=['homeworkTag=").append(tag)
				.append("','studentId=").append(student).append("'];for(var i=0;i<f.elements.length;i++){var e=f.elements[i];")
				.append("if(e.name&&(e.type!='radio'||e.checked))a.push(e.name+'='+encodeURIComponent(e.value));}")
				.append("var x=new XMLHttpRequest();x.open('POST','saveOnlineWork',false);")
				.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send(a.join('&'));")
				.append("window.android.alertDialog(JSON.parse(x.responseText).message);}</script>");
		return Papers.page(paper.get("title") + (errors ? " 错题" : ""), b.toString());
	}

	static String choices(String id) {
		StringBuilder b = new StringBuilder();
		for (String c : new String[] { "A", "B", "C", "D" })
			b.append("<label><input type='radio' name='a").append(id).append("' value='").append(c).append("'/>").append(c).append("</label> ");
		return b.toString();
	}

	/** Hands in a student's answers (a<questId>): each is marked against the question's answer. */
	static Object handIn(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> hw = Papers.sending(p.get("homeworkTag")), s = sentTo(hw, p.get("studentId"));
		if (s.get("havedAnswer").equals("1"))
			return result(false, "你已经交过卷了");
		List<Map<String, String>> quests = Papers.quests(Papers.paper(hw.get("paperTag")).get("questIds"));
		int right = 0;
		for (Map<String, String> q : quests) {
			String answer = p.getOrDefault("a" + q.get("id"), "").trim();
			boolean ok = answer.replace(" ", "").equalsIgnoreCase(q.get("answer").replace(" ", ""));
			right += ok ? 1 : 0;
			rows("workanswer").add(Papers.row("homeworktag", hw.get("homeworktag"), "student", s.get("student"), "questId", q.get("id"),
					"answer", answer, "right", ok ? "1" : "0", "date", now(Papers.TIME)));
		}
		int score = Math.round(100f * right / quests.size());
		s.put("havedAnswer", "1");
		s.put("errorNum", String.valueOf(quests.size() - right));
		s.put("score", String.valueOf(score));
		return result(true, "交卷成功！得分：" + score + "分，答错" + (quests.size() - right) + "题");
	}

	/** A student looked at the answer of a question of a sending. */
	static Object hit(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> hw = Papers.sending(p.get("homeWorktag")), s = sentTo(hw, p.get("studentId"));
		if (find("quest", "id", p.get("questId")) == null)
			return result(false, "题目不存在");
		rows("questhit").add(Papers.row("homeworktag", hw.get("homeworktag"), "student", s.get("student"), "questId",
				p.get("questId"), "date", now(Papers.TIME)));
		return result(true, "");
	}

	// ---- answer pages

	/**
	 * An answer page: the question (tm), its hints one at a time (zbts: next() shows the next, the
	 * bridge's nextLast says when none is left), the answer (xxjd), a reflection (jhfs), practice
	 * on the same point (gglx) and the point (zsd); btnclick shows a section and hands its text to
	 * the bridge to read aloud, weLesson asks the bridge for the point's micro-lesson.
	 */
	static String answerPage(String text, List<String> steps, String answer, String knowKey, String subject, String first) {
		Map<String, String> know = knowKey == null ? null : find("know", "knowKey", knowKey);
		String point = know == null ? "" : know.get("title");
		Map<String, String> body = new LinkedHashMap<>();
		body.put("tm", "<p>" + text + "</p>");
		StringBuilder hints = new StringBuilder();
		for (int i = 0; i < steps.size(); i++)
			hints.append("<p id='s").append(i).append("'").append(i == 0 ? "" : " style='display:none'").append(">第").append(i + 1)
					.append("步：").append(steps.get(i)).append("</p>");
		body.put("zbts", hints.length() == 0 ? "<p>本题没有提示</p>" : hints.toString());
		body.put("xxjd", answer == null ? "<p>暂无解答</p>" : "<p>" + answer + "</p>");
		body.put("jhfs", know == null ? "<p>暂无</p>" : "<p>本题考查" + point + "。做完后想一想：" + point + "的题目一般从哪里入手？</p>");
		StringBuilder practice = new StringBuilder();
		for (Map<String, String> q : rows("quest"))
			if (know != null && q.get("know").equals(knowKey) && !q.get("text").equals(text))
				practice.append("<p>").append(q.get("text")).append("</p>");
		body.put("gglx", practice.length() == 0 ? "<p>暂无练习</p>" : practice.toString());
		StringBuilder path = new StringBuilder(point);
		for (Map<String, String> k = know; k != null && !k.get("parentKnowKey").isEmpty();) {
			k = find("know", "knowKey", k.get("parentKnowKey"));
			path.insert(0, k.get("title") + " > ");
		}
		body.put("zsd", know == null ? "<p>暂无</p>" : "<p>" + path + "</p><button onclick='weLesson()'>看微课</button>");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : body.entrySet())
			b.append("<div id='").append(e.getKey()).append("'").append(e.getKey().equals(first) ? "" : " style='display:none'").append(">")
					.append(e.getValue()).append("</div>");
		b.append("<script>var cur=0,n=").append(steps.size()).append(";function show(t){var s=").append(json(Arrays.asList(SECTIONS)))
				.append(";for(var i=0;i<s.length;i++)document.getElementById(s[i]).style.display=s[i]==t?'block':'none';}")
				.append("function btnclick(t){show(t);window.zbtslast.Get_ifly_str(document.getElementById(t).innerText);}")
				.append("function next(){if(cur>=n-1){window.zbtslast.nextLast();return;}cur++;")
				.append("document.getElementById('s'+cur).style.display='block';}")
				.append("function weLesson(){if(").append(json(point)).append(")window.external.openWeiKe(").append(json(point)).append(",")
				.append(json(subject)).append(");}")
				.append("function weLesson_new(){weLesson();}</script>");
		return Papers.page("答案详解", b.toString());
	}

	static String json(Object o) {
		return StubServer.json(o).replace("\"", "'");
	}

	/** A paper question's answer page, its first section shown. */
	static Object questAnswer(String questId, String first) throws FileNotFoundException {
		Map<String, String> q = find("quest", "id", questId);
		if (q == null)
			throw new FileNotFoundException(questId);
		Map<String, String> know = find("know", "knowKey", q.get("know"));
		List<String> steps = Arrays.asList("本题考查" + (know == null ? "" : know.get("title")) + "，先弄清题目给了什么、要求什么。",
				"按" + q.get("type") + "的做法一步步求解，最后检查结果。");
		return answerPage(q.get("text"), steps, q.get("answer"), q.get("know"), q.get("subject"), first);
	}

	/** A library question's answer page (its solution row: the point, the hints split by '#', the answer). */
	static Object libraryAnswer(String fileName) throws FileNotFoundException {
		Map<String, String> q = fileName == null ? null : find("library", "fileName", fileName);
		if (q == null)
			throw new FileNotFoundException(fileName);
		Map<String, String> s = find("solution", "fileName", fileName);
		return answerPage(q.get("text"), s == null ? new ArrayList<>() : Arrays.asList(s.get("steps").split("#")),
				s == null ? null : s.get("answer"), s == null ? null : s.get("know"), q.get("subject"), "tm");
	}

	/** The answer to a question the user asked: opening it counts as a view. */
	static Object userAnswer(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> q = question(p.get("id"));
		if (q.get("fileName").isEmpty())
			return Papers.page("答案详解", "<p>题目尚未解答，请稍后浏览</p>");
		q.put("browsecount", String.valueOf(Integer.parseInt(q.get("browsecount")) + 1));
		return libraryAnswer(q.get("fileName"));
	}

	/** A question of a homework: actionType 1-6 is the section shown first; writeLog records the look. */
	static Object homeworkQuestPage(Map<String, String> p) throws FileNotFoundException {
		int action = Integer.parseInt(p.get("actionType"));
		if ("true".equals(p.get("writeLog")))
			hit(Papers.row("homeWorktag", p.get("homeWorktag"), "studentId", p.get("studentId"), "questId", p.get("questId")));
		return questAnswer(p.get("questId"), SECTIONS[Math.min(Math.max(action, 1), SECTIONS.length) - 1]);
	}

	/** The micro-lesson of a homework question: its point and subject. */
	static Object homeworkQuestLesson(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> q = find("quest", "id", p.get("questId"));
		if (q == null)
			throw new FileNotFoundException(p.get("questId"));
		if ("true".equals(p.get("writeLog")))
			hit(Papers.row("homeWorktag", p.get("homeWorktag"), "studentId", p.get("studentId"), "questId", p.get("questId")));
		return obj("know_zj", find("know", "knowKey", q.get("know")).get("title"), "subject", q.get("subject"));
	}

	/** The knowledge points of a subject for the micro-lesson tree. */
	static Object knowForLessons(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> k : rows("know"))
			if (k.get("subject").equals(p.get("subject")))
				list.add(obj("title", k.get("title"), "knowKey", k.get("knowKey"), "parentKnowKey", k.get("parentKnowKey")));
		return obj("success", !list.isEmpty(), "knowList", list);
	}

	/**
	 * The pre-exam summary: the questions of a subject (code) a user answered wrong between two
	 * days, by knowledge point, each point with its micro-lesson and each question with its answer.
	 */
	static Object summary(Map<String, String> p) {
		String subject = SUBJECTS.get(p.get("subject")), from = p.get("beginTime"), to = p.get("endTime");
		Map<String, StringBuilder> points = new LinkedHashMap<>();
		for (Map<String, String> a : rows("workanswer")) {
			Map<String, String> q = find("quest", "id", a.get("questId"));
			String day = a.get("date").substring(0, 10);
			if (!a.get("student").equals(p.get("userName")) || a.get("right").equals("1") || !q.get("subject").equals(subject)
					|| day.compareTo(from) < 0 || day.compareTo(to) > 0)
				continue;
			String point = find("know", "knowKey", q.get("know")).get("title");
			points.computeIfAbsent(point, k -> new StringBuilder("<h4>" + k + " <button onclick=\"window.android.openWeiKe('" + k
					+ "','" + p.get("subject") + "')\">微课</button></h4>"))
					.append("<p>").append(q.get("text")).append(" <button onclick=\"window.android.openQuestion('").append(q.get("id"))
					.append("','").append(subject).append("')\">查看解答</button></p>");
		}
		StringBuilder b = new StringBuilder("<p>").append(from).append(" 至 ").append(to).append("</p>");
		if (points.isEmpty())
			b.append("<p>这段时间没有错题</p>");
		for (StringBuilder point : points.values())
			b.append(point);
		return Papers.page(subject + " 考前总结", b.toString());
	}

	// ---- the question list

	static Map<String, String> question(String id) throws FileNotFoundException {
		Map<String, String> q = id == null ? null : find("question", "id", id);
		if (q == null)
			throw new FileNotFoundException(id);
		return q;
	}

	/** A user's questions, newest first, PAGE a page (pageIndex from 1). */
	static Object questionList(Map<String, String> p) {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> q : rows("question"))
			if (q.get("userName").equals(p.get("userName")))
				mine.add(q);
		mine.sort((a, b) -> b.get("receiveDate").compareTo(a.get("receiveDate")));
		int from = (Integer.parseInt(p.get("pageIndex")) - 1) * PAGE;
		List<Object> list = new ArrayList<>();
		for (Map<String, String> q : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size()))) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String k : new String[] { "id", "questionStyle", "answered", "receiveDate", "browsecount", "summary", "fileName",
					"hudong", "reverted", "source", "titleName" })
				item.put(k, q.get(k));
			item.put("checkJhmm", Boolean.valueOf(q.get("checkJhmm")));
			list.add(item);
		}
		return obj("questList", list);
	}

	static Object rename(Map<String, String> p) throws FileNotFoundException {
		String name = p.get("titleName");
		if (name == null || name.length() > 20)
			return result(false, "别名长度不能超过20个字符");
		question(p.get("id")).put("titleName", name);
		return result(true, "修改成功");
	}

	/** Feedback on an answer, for the feedback list (table feedback of StubServer). */
	static Object saveIdea(Map<String, String> p) {
		if (find("user", "userName", p.get("userName")) == null || p.get("context") == null || p.get("context").isEmpty())
			return result(false, "反馈失败");
		rows("feedback").add(Papers.row("username", p.get("userName"), "answer_id", p.get("answer_id"), "content", p.get("context"),
				"sendtime", now(Papers.TIME), "censortime", "", "censoruser", "", "accept_reason", "", "integration", "0"));
		return result(true, "谢谢您的意见");
	}
}
