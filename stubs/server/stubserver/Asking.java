package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.find;
import static stubserver.StubServer.member;
import static stubserver.StubServer.now;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.rows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Asking questions: searching the question library (table library) by typed, spoken or
 * photographed text, the OCR-Search service (ocr.portal.example:9096) and questions sent to a
 * teacher by photo, which are saved in table question (the question list returns them).
 * The OCR stand-in reads no writing: a photo is taken for the library question whose picture
 * colour (look) is nearest to the photo's average colour, and is not read when none is near.
 */
class Asking {
	/** How far (in each of red, green, blue) a photo's average colour may be from a picture's. */
	private static final int LOOK_TOLERANCE = 40;

	static void register() {
		String o = "/OCR-Search/", w = "/jcb/";
		HANDLERS.put(o + "search", Asking::ocrSearch);
		HANDLERS.put(o + "ocrRecognize", Asking::ocrRecognize);
		// MscSoundResultActivity joins ocrServer (ending in "/") and "/ocrRecognize"
		HANDLERS.put(o + "/ocrRecognize", Asking::ocrRecognize);
		// the first search gives the best 5, its "more" the best 10; sid... is for spoken text
		for (String action : new String[] { "searchForAndroid", "sidSearchSound" })
			HANDLERS.put(w + action, q -> searchJson(q.get("searchKey"), 5));
		for (String action : new String[] { "searchMoreForAndroid", "sidSearchSoundMore" })
			HANDLERS.put(w + action, q -> searchJson(q.get("searchKey"), 10));
		HANDLERS.put(w + "newSendQuestImage", Asking::sendQuestImage);
	}

	/**
	 * Library questions that hold at least a third of the key's two-character pieces (punctuation
	 * and spaces left out), the most first; at most num.
	 */
	static List<Map<String, String>> search(String key, int num) {
		String k = clean(key);
		Set<String> pieces = new LinkedHashSet<>();
		for (int i = 0; i + 2 <= k.length(); i++)
			pieces.add(k.substring(i, i + 2));
		if (k.length() == 1)
			pieces.add(k);
		Map<Map<String, String>, Integer> hits = new LinkedHashMap<>();
		for (Map<String, String> q : rows("library")) {
			int n = 0;
			for (String piece : pieces)
				if (clean(q.get("text")).contains(piece))
					n++;
			if (n > 0 && 3 * n >= pieces.size())
				hits.put(q, n);
		}
		List<Map<String, String>> found = new ArrayList<>(hits.keySet());
		found.sort(Comparator.comparing(q -> -hits.get(q)));
		return found.subList(0, Math.min(num, found.size()));
	}

	static String clean(String text) {
		return text.replaceAll("[\\p{P}\\p{S}\\s]", "");
	}

	/** status "-1" when nothing is found; list items as MscSoundResultActivity reads them. */
	static Object searchJson(String key, int num) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> q : search(key, num))
			list.add(obj("filePath", q.get("fileName"), "questContext", q.get("text"), "questImage", q.get("image"),
					"filesystyle", q.get("subject")));
		return obj("status", list.isEmpty() ? "-1" : "1", "list", list);
	}

	/** The library question a photo (Base64 JPEG) shows, or null when it cannot be read. */
	static Map<String, String> recognize(String base64) throws Exception {
		BufferedImage image = base64 == null || base64.isEmpty() ? null
				: ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
		if (image == null)
			return null;
		long[] sum = new long[3];
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				for (int c = 0; c < 3; c++)
					sum[c] += image.getRGB(x, y) >> (16 - 8 * c) & 0xff;
		long pixels = (long) image.getWidth() * image.getHeight();
		Map<String, String> best = null;
		int bestDistance = LOOK_TOLERANCE + 1;
		for (Map<String, String> q : rows("library")) {
			int look = Integer.parseInt(q.get("look"), 16), distance = 0;
			for (int c = 0; c < 3; c++)
				distance = Math.max(distance, (int) Math.abs(sum[c] / pixels - (look >> (16 - 8 * c) & 0xff)));
			if (distance < bestDistance) {
				best = q;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** Photo search (stype 1, key a Base64 photo) or text search (stype 2): a page of results. */
	static Object ocrSearch(Map<String, String> p) throws Exception {
		String text = p.get("key");
		if ("1".equals(p.get("stype"))) {
			Map<String, String> q = recognize(text);
			if (q == null)
				return page("<p>无法识别图片中的题目，请重新拍照</p>");
			text = q.get("text");
		}
		StringBuilder b = new StringBuilder("<p>识别结果：").append(text).append("</p>");
		List<Map<String, String>> found = search(text, Integer.parseInt(p.get("num")));
		if (found.isEmpty())
			b.append("<p>没有找到相关的题目</p>");
		for (Map<String, String> q : found)
			b.append("<div class='quest'><p>").append(q.get("text")).append("</p><button onclick=\"window.android.openQuest('")
					.append(q.get("fileName")).append("','").append(q.get("subject")).append("')\">查看解答</button></div>");
		return page(b.toString());
	}

	static String page(String body) {
		return "<html><head><meta charset='utf-8'/></head><body>" + body + "</body></html>";
	}

	static Object ocrRecognize(Map<String, String> p) throws Exception {
		Map<String, String> q = recognize(p.get("imgBase64"));
		return obj("success", q != null, "message", q != null ? "识别成功" : "无法识别图片中的题目", "result", q != null ? q.get("text") : "");
	}

	/** A photographed question for a teacher: fdwFile holds the JPEG in Base64 in <images><image>. */
	static Object sendQuestImage(Map<String, String> p) throws Exception {
		Map<String, String> u = find("user", "userName", p.get("userName"));
		if (u == null || !u.get("passWord").equals(p.get("passWord")))
			return obj("success", false, "reason", "用户名或密码错误");
		if (!member(u))
			return obj("success", false, "reason", "您的账号已经过期，请充值后再发送题目");
		if (p.get("subject").isEmpty())
			return obj("success", false, "reason", "请选择题目的科目");
		Matcher m = Pattern.compile("<image>\\s*(\\S+)\\s*</image>").matcher(p.getOrDefault("fdwFile", ""));
		if (!m.find() || ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(m.group(1)))) == null)
			return obj("success", false, "reason", "图片无法读取，请重新拍照");
		int id = 0;
		for (Map<String, String> q : rows("question"))
			id = Math.max(id, Integer.parseInt(q.get("id")));
		Map<String, String> q = new LinkedHashMap<>();
		String[] kv = { "id", String.valueOf(id + 1), "userName", u.get("userName"), "questionStyle", p.get("subject"),
				"answered", "0", "receiveDate", now("yyyy-MM-dd HH:mm:ss"), "browsecount", "0", "summary", "",
				"fileName", "", "hudong", "", "reverted", "0", "source", "3", "titleName", "", "checkJhmm", "false",
				"grade", p.get("grade"), "image", m.group(1), "explain", "" };
		for (int i = 0; i < kv.length; i += 2)
			q.put(kv[i], kv[i + 1]);
		rows("question").add(q);
		return obj("success", true, "reason", "");
	}
}
