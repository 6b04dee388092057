/*
 * Serves the book store's pages from the jcbook, jcnode, jcquest and weike rows. register maps
 * request paths to handlers, and each handler looks up its row and builds an HTML page, a dTree
 * outline script, a one-colour PNG or plain bytes. A store page links each book to one of two
 * outline paths, chosen by whether the prefix of its headtitle is all digits. A row that is not
 * found raises FileNotFoundException, which the class's comments treat as a 404.
 */
package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.json;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.rows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * jcztc (教材直通车): the book store's pages and covers, the books' outlines (dTree scripts, whose
 * "<name>.add(id,pid,'title'[,'link']);" lines the app parses), the pages, .doc files and
 * questions the outlines link to, and the micro-lesson videos the pages point to. Data: the
 * jcbook, jcnode, jcquest and weike rows.
 */
class Jcztc {
	/** books_url as the app has it (stubs/hosts maps the name here); the store's links are absolute. */
	static final String RES = "http://www.portal.example:8080/RES/";
	/** Where the outlines and the pages and files they link to lie. */
	static final String BOOKMARK = "/bookmark/bookmark/";

	static void register() {
		HANDLERS.put("/RES/page/jcztc/bookstore.jsp", Jcztc::bookstore);
		HANDLERS.put("/RES/jcztc/cover", q -> png(row("jcbook", "id", q.get("id")).get("cover"), 120, 160));
		// a class1 book: "<prefix of its headtitle>.js", its lines headed "<prefix>.add"
		HANDLERS.put(BOOKMARK + "class1/", q -> {
			String book = q.get("@path").substring((BOOKMARK + "class1/").length()).replaceAll("\\.js$", "");
			return outline(book, book);
		});
		// a book with a number before the '.' of its headtitle: lines headed "agent.add"
		HANDLERS.put("/RES/jcztc/bookExperss", q -> outline(q.get("bookid"), "agent"));
		HANDLERS.put("/52eftdochtml" + BOOKMARK, Jcztc::docPage);
		HANDLERS.put(BOOKMARK, Jcztc::bookFile);
		HANDLERS.put(BOOKMARK + "question.asp", Jcztc::questionScript);
		HANDLERS.put("/RES/jcztc/question.jsp", Jcztc::questionPage);
		HANDLERS.put("/RES/jcztc/figure.jsp", q -> png(row("jcquest", "id", q.get("id")).get("figure"), 320, 240));
		HANDLERS.put("/RES/jcztc/", Jcztc::article);
		HANDLERS.put("/weike/", Jcztc::weike);
	}

	/** The row whose key has that value; none is a 404. */
	static Map<String, String> row(String table, String key, String value) throws FileNotFoundException {
		for (Map<String, String> r : rows(table))
			if (r.containsKey(key) && r.get(key).equals(value))
				return r;
		throw new FileNotFoundException(table + " " + key + "=" + value);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** A picture of one colour (RRGGBB), as PNG. */
	static byte[] png(String color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, Integer.parseInt(color, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * The store's page for a subject: each book with a button calling
	 * marketapp.downloadbook(kemu,nianji,type,bookname,bookimg,ind,jspath,bookhead); the app calls
	 * aa(ind) back once the book is on the shelf, and books already there are marked at once.
	 */
	static Object bookstore(Map<String, String> p) {
		StringBuilder body = new StringBuilder("<script>function aa(ind){document.getElementById('b'+ind).innerHTML='已在书架';}</script>");
		int ind = 0;
		for (Map<String, String> k : rows("jcbook")) {
			if (!k.get("kemu").equals(p.get("kemu")))
				continue;
			String head = k.get("headtitle"), prefix = head.substring(0, head.indexOf('.'));
			String jspath = prefix.matches("[0-9]+") ? "jcztc/bookExperss?bookid=" + prefix : BOOKMARK + "class1/" + prefix + ".js";
			String img = RES + "jcztc/cover?id=" + k.get("id");
			body.append("<div><img src=\"").append(img).append("\" width=\"90\"><p>").append(k.get("bookname")).append(" (")
					.append(k.get("nianji")).append("年级)</p><span id=\"b").append(ind).append("\"><a href=\"#\" onclick=\"marketapp.downloadbook('")
					.append(String.join("','", k.get("kemu"), k.get("nianji"), k.get("type"), k.get("bookname"), img, String.valueOf(ind), jspath, head))
					.append("');return false;\">下载到书架</a></span></div><script>if(marketapp.isBookDonloaded('")
					.append(String.join("','", k.get("kemu"), k.get("nianji"), k.get("bookname"), img, jspath, head))
					.append("'))aa(").append(ind).append(");</script>");
			ind++;
		}
		return page("书城", ind == 0 ? "<p>暂无图书</p>" : body.toString());
	}

	/** A book's outline as a dTree script: one "<name>.add(id,pid,'title'[,'link']);" line a node, the root's pid -1. */
	static String outline(String book, String name) throws FileNotFoundException {
		StringBuilder s = new StringBuilder(name + " = new dTree('" + name + "');\n");
		for (Map<String, String> n : rows("jcnode"))
			if (n.get("book").equals(book))
				s.append(name).append(".add(").append(n.get("id")).append(',').append(n.get("pid")).append(",'").append(n.get("title"))
						.append(n.containsKey("link") ? "','" + n.get("link") : "").append("');\n");
		if (s.indexOf(".add(") < 0)
			throw new FileNotFoundException("book " + book);
		return s.append("document.write(").append(name).append(");\n").toString();
	}

	/** The page of a .doc link "<folder>/<name>.doc": /52eftdochtml/bookmark/bookmark/<folder>/<md5 of name>.htm. */
	static Object docPage(Map<String, String> p) throws Exception {
		String path = p.get("@path").substring(("/52eftdochtml" + BOOKMARK).length());
		for (Map<String, String> n : rows("jcnode")) {
			String link = n.getOrDefault("link", "");
			int slash = link.lastIndexOf('/');
			if (link.endsWith(".doc") && path.equals(link.substring(0, slash + 1) + md5(link.substring(slash + 1, link.length() - 4)) + ".htm"))
				return page(n.get("title"), "<p>" + n.get("text") + "</p><p><a href=\"#\" onclick=\"webactivity.downLoadDoc('"
						+ BOOKMARK.substring(1) + link + "','" + link.substring(slash + 1) + "');return false;\">下载本文档</a></p>");
		}
		throw new FileNotFoundException(path);
	}

	/** An outline's .htm page or .doc file (its text), by its link below /bookmark/bookmark/. */
	static Object bookFile(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> n = row("jcnode", "link", p.get("@path").substring(BOOKMARK.length()));
		if (n.get("link").endsWith(".doc"))
			return n.get("text").getBytes(StandardCharsets.UTF_8);
		return page(n.get("title"), "<p>" + n.get("text") + "</p>");
	}

	/** A question for the app's answer.html, which loads it as a script: showQuestion({...}), the hints (zbts) a list. */
	static Object questionScript(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> q = row("jcquest", "id", p.get("id"));
		return "showQuestion(" + json(obj("title", q.get("title"), "stem", q.get("stem"), "zbts", Arrays.asList(q.get("zbts").split("#")),
				"xxjd", q.get("xxjd"), "jhfs", q.get("jhfs"), "gglx", q.get("gglx"), "zsd", q.get("zsd"))) + ");";
	}

	/**
	 * A question's page for New_WebviewActivity: next() shows the next hint (the last calls
	 * zbtslast.nextLast()), btnclick(part) shows a part; a figure links to its picture.
	 */
	static Object questionPage(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> q = row("jcquest", "id", p.get("id"));
		StringBuilder s = new StringBuilder("<p>" + q.get("stem") + "</p>");
		if (q.containsKey("figure"))
			s.append("<a href=\"figure.jsp?id=").append(q.get("id")).append("\"><img src=\"figure.jsp?id=").append(q.get("id")).append("\" width=\"160\"></a>");
		s.append("<div id=\"zbts\" class=\"part\">");
		for (String step : q.get("zbts").split("#"))
			s.append("<p class=\"step\" style=\"display:none\">").append(step).append("</p>");
		s.append("</div>");
		for (String part : new String[] { "xxjd", "jhfs", "gglx", "zsd" })
			s.append("<div id=\"").append(part).append("\" class=\"part\" style=\"display:none\">").append(q.get(part)).append("</div>");
		s.append("<script>var shown=0;")
				.append("function next(){var s=document.getElementsByClassName('step');if(shown<s.length)s[shown++].style.display='block';else zbtslast.nextLast();}")
				.append("function btnclick(t){var d=document.getElementsByClassName('part');for(var i=0;i<d.length;i++)d[i].style.display=d[i].id==t?'block':'none';}")
				.append("</script>");
		return page(q.get("title"), s.toString());
	}

	/** A lesson page of an agent book, by its absolute link; its micro-lesson link calls zbtslast.openWeiKe(point,kemu). */
	static Object article(Map<String, String> p) throws FileNotFoundException {
		Map<String, String> n = row("jcnode", "link", RES + p.get("@path").substring("/RES/".length()));
		String weike = !n.containsKey("weike") ? "" : "<p><a href=\"#\" onclick=\"zbtslast.openWeiKe('" + n.get("weike") + "','"
				+ n.get("kemu") + "');return false;\">微课：" + n.get("weike") + "</a></p>";
		return page(n.get("title"), "<p>" + n.get("text") + "</p>" + weike);
	}

	/** A micro-lesson video /weike/<SUBJECT>/<file name of its point>.mp4 from the weike rows (its bytes: the point). */
	static Object weike(Map<String, String> p) throws FileNotFoundException {
		for (Map<String, String> w : rows("weike"))
			if (p.get("@path").equals("/weike/" + w.get("subject") + "/" + crcName(w.get("point")) + ".mp4"))
				return w.get("point").getBytes(StandardCharsets.UTF_8);
		throw new FileNotFoundException(p.get("@path"));
	}

	/** The app's StringCRCTransform.getCRCfilename: CRC32 of '$' and the UTF-8 text, the char sum, the last char, in hex. */
	static String crcName(String s) {
		CRC32 crc = new CRC32();
		crc.update(36);
		crc.update(s.getBytes(StandardCharsets.UTF_8));
		char sum = 0;
		for (char c : s.toCharArray())
			sum += c;
		return Long.toHexString(crc.getValue()) + Integer.toHexString(sum) + Integer.toHexString(s.charAt(s.length() - 1));
	}
}
