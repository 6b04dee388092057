package stubserver;

import static stubserver.StubServer.HANDLERS;
import static stubserver.StubServer.find;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.rows;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in's account and background calls: the school's classes and joining them, releasing a
 * new version of the app (the platform's own upload, which the app never makes) and the APK files
 * that the update and the tools page download (tables class, app and tool of data.txt).
 */
class Account {

	static void register() {
		String p = "/znjxpt/";
		HANDLERS.put(p + "loadClassListOfSchool", q -> classesOfSchool(q.get("schoolId")));
		HANDLERS.put(p + "addToClass", q -> addToClass(q.get("userName"), q.get("classId")));
		HANDLERS.put(p + "publishVersion", Account::publishVersion);
		HANDLERS.put("/androidTools/", Account::tool);
	}

	static Object classesOfSchool(String schoolId) {
		List<Object> list = new ArrayList<>();
		Map<String, String> school = find("school", "id", schoolId);
		for (Map<String, String> c : rows("class"))
			if (c.get("schoolId").equals(schoolId))
				list.add(obj("id", c.get("id"), "name", c.get("name"), "schoolid", schoolId, "schoolName", school.get("name")));
		return json(list);
	}

	/** A student joins one class of the school, a teacher teaches several ("1,2"). */
	static Object addToClass(String userName, String classId) {
		Map<String, String> u = find("user", "userName", userName);
		if (u == null)
			return result(false, "用户不存在");
		List<String> ids = Arrays.asList(classId.split(","));
		if (classId.isEmpty() || u.get("power").equals("2") && ids.size() > 1)
			return result(false, "请选择一个班级");
		for (String id : ids) {
			Map<String, String> c = find("class", "id", id);
			if (c == null || !c.get("schoolId").equals(u.get("schoolId")))
				return result(false, "班级不存在");
		}
		u.put("classId", classId);
		return result(true, "加入班级成功");
	}

	/** A new release for a device model (* for every model): getVersion offers it from now on. */
	static Object publishVersion(Map<String, String> p) {
		Map<String, String> app = find("app", "deviceModel", p.get("deviceModel"));
		if (app == null) {
			app = new LinkedHashMap<>();
			rows("app").add(app);
		}
		for (String k : new String[] { "deviceModel", "verCode", "verName", "downloadapk" })
			app.put(k, p.get(k));
		if (p.containsKey("size"))
			app.put("size", p.get("size"));
		return result(true, "版本" + p.get("verName") + "已发布");
	}

	/** The APK file of a release, by its downloadapk name (the path below /znjxpt/). */
	static Object appApk(Map<String, String> p) throws IOException {
		String name = p.get("@path").substring("/znjxpt/".length());
		Map<String, String> app = find("app", "downloadapk", name);
		if (app == null)
			throw new FileNotFoundException(name);
		return apk("com.prinotix.znjxpt", app.get("verCode"), app.get("verName"), app.get("size"));
	}

	static Object tool(Map<String, String> p) throws IOException {
		String file = p.get("@path").substring("/androidTools/".length());
		Map<String, String> t = find("tool", "file", file);
		if (t == null)
			throw new FileNotFoundException(file);
		return apk(t.get("package"), t.get("verCode"), t.get("verName"), t.get("size"));
	}

	/**
	 * An APK-like zip: the package and version in assets/version.properties, and a classes.dex of
	 * size bytes (default 64 KB) drawn from the version code, so a download takes many reads.
	 */
	static byte[] apk(String pkg, String verCode, String verName, String size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/version.properties"));
			zip.write(("package=" + pkg + "\nversionCode=" + verCode + "\nversionName=" + verName + "\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] dex = new byte[size == null ? 65536 : Integer.parseInt(size)];
			new Random(verCode.hashCode()).nextBytes(dex);
			zip.write(dex);
		}
		return out.toByteArray();
	}
}
