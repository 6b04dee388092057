/*
 * Client calls to the application's web services, built on HttpJson and on a raw HttpURLConnection
 * reader. The login methods build parameter lists and send them. They copy the fields of the JSON
 * reply onto the User and save it through UserConfig when "success" is true. Most lookups catch
 * every exception and return null or false. The login methods instead pass network and JSON errors
 * up to the caller. The image helpers fetch bytes or a stream with a 5-second connect timeout, and
 * saveFile writes a Bitmap to disk as JPEG.
 */
package com.lorvaro.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.prinotix.znjxpt.util.MyUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
	/**
	 * Reads the whole response into memory and returns it as a String. It returns null on any
	 * exception, including HTTP error statuses, because getInputStream throws IOException for
	 * those.
	 */
	public static String executeHttpGet(String urlstr) {
		String response = null;
		DataInputStream in = null;
		HttpURLConnection urlconnect = null;
		try {
			// log without the query string, which may carry credentials
			int queryStart = urlstr.indexOf('?');
			System.out.println(queryStart < 0 ? urlstr : urlstr.substring(0, queryStart));
			URL urlGetWeb = new URL(urlstr);
			urlconnect = (HttpURLConnection) urlGetWeb.openConnection();
			in = new DataInputStream(urlconnect.getInputStream());

			// Copies the body in 1024-byte chunks until read returns -1. A 2500-byte body takes
			// three reads of 1024, 1024 and 452 bytes.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int n = 0;
			while ((n = in.read(buff)) != -1) {
				bos.write(buff, 0, n);
			}

			// toString() decodes with the platform default charset, not with any charset named in
			// the response.
			response = bos.toString();

		} catch (Exception t) {
			t.printStackTrace();
			response = null;
		} finally {
			// This runs on both success and failure, so the connection and stream are always
			// released.
			if (urlconnect != null) {
				urlconnect.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return response;
	}

	/**
	 * Posts with an empty parameter list. A non-null result means the server answered with JSON,
	 * and null means any failure.
	 */
	public static JSONObject checkNet(String url, String action) {

		JSONObject jobj = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			jobj = HttpJson.getJson(url, action, params);
		} catch (Exception e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getVersion(String url, String action, String deviceModel) {
		JSONObject jobj = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("deviceModel", deviceModel));

			jobj = HttpJson.getJson(url, action, params);
		} catch (Exception e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Returns false both when the server says the name is absent and when the request or parsing
	 * fails, so the two cases cannot be told apart here.
	 */
	public static boolean isUserNameExist(String userName) {
		boolean exists = false;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", userName));

			JSONObject jobj = HttpJson.getJson("checkIfExist", params);
			exists = jobj.getBoolean("success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Sends the credentials as a GET query to SystemConfig.URL_LOGIN + "user/login". On success it
	 * overwrites the User with the server's values and saves it through UserConfig.
	 */
	public static JSONObject login(Context c, User user, int type) throws ClientProtocolException, IOException, JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("passWord", user.getPassword()));
		String loginType = "2";
		
		params.add(new BasicNameValuePair("loginType", loginType));
		
		String macAddr = MyUtil.getDeviceID(c);
		params.add(new BasicNameValuePair("macAddress", macAddr));
		
		// Each value is URL-encoded with the one-argument URLEncoder.encode before it is placed in
		// the query, so spaces become "+".
		String loginUrl = SystemConfig.URL_LOGIN + "user/login?userName=" + URLEncoder.encode(user.getUserName()) + "&passWord="
				+ URLEncoder.encode(user.getPassword()) + "&loginType=" + loginType + "&macAddress=" + URLEncoder.encode(macAddr);
		
		JSONObject jobj = HttpJson.httpGetJson(loginUrl);

		// The reply must contain "success", otherwise getBoolean throws JSONException to the
		// caller.
		boolean suc = jobj.getBoolean("success");
		System.out.println("-------login------------*****************" + suc);
		// Every key read below must be present. A missing one throws JSONException partway
		// through, which leaves the User partly updated and skips saveUser.
		if (suc) {
			
			String id = jobj.getString("id");
			String power = jobj.getString("power");
			String realname = jobj.getString("realName");
			user.setId(id);
			user.setPower(power);
			user.setRealname(realname);
			user.setMacAddress(macAddr);
			
			user.setSchoolName(jobj.getString("schoolName"));
			user.setUserName(jobj.getString("userName"));
			user.setClassId(jobj.getString("classId"));
			user.setCreateTime(jobj.getString("createTime"));
			user.setJhPassWord(jobj.getString("jhPassword"));
			// The password returned by the server replaces the one the caller supplied.
			user.setPassword(jobj.getString("passWord"));
			user.setPhone(jobj.getString("phone"));
			user.setPlanTag(jobj.getString("planTag"));
			user.setQq(jobj.getString("qq"));
			user.setSchoolId(jobj.getInt("schoolId"));
			user.setStatus(jobj.getString("status"));
			user.setProbeTime(jobj.getInt("probeTime"));
			user.setZjMaximum(jobj.getInt("zjMaximum"));
			user.setOverdue(jobj.getBoolean("overdue"));
			user.setPopedom(jobj.getInt("popedom"));
			
			// Saving comes last, so only a fully filled User is saved.
			new UserConfig(c).saveUser(user);
		}
		return jobj;
	}
	/*
	 * 返回终端用户信息,entity
	 * @param context 
	 * @param user 要登录的用户对象(用户名密码)
	 * */
	public static JSONObject loginOld_act(Context c, User user, int type) throws ClientProtocolException, IOException, JSONException {
		// Posts to SystemConfig.PAPER_SERVER_URL + "login". This server also gets its own URL as
		// the "serverUrl" parameter.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String action = "login";

		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("password", user.getPassword()));

		// A new random UUID is made on every call, so each login reports a different
		// deviceMacAddr, and that value is what ends up stored on the User.
		String deviceMacAddr = UUID.randomUUID().toString();
		params.add(new BasicNameValuePair("deviceMacAddr", deviceMacAddr));
		params.add(new BasicNameValuePair("serverUrl", SystemConfig.PAPER_SERVER_URL));
		params.add(new BasicNameValuePair("clientType", "FDW"));
		params.add(new BasicNameValuePair("type", "Android"));
		try {
			// deviceId is added only if the TelephonyManager lookup succeeds. Any exception here
			// is logged and the request goes without that parameter.
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Activity.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId().toString();

			params.add(new BasicNameValuePair("deviceId", deviceId));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = SystemConfig.PAPER_SERVER_URL;
		JSONObject jobj = HttpJson.getJson(url, action, params);
		System.out.println("-------login------------" + jobj);
		// A false "success" returns the reply untouched, so the caller must inspect it and the
		// User is left as it was.
		boolean suc = jobj.getBoolean("success");
		if (suc) {
			String jhmm = jobj.getString("jhmm");
			user.setJhmm(jhmm);
			String id = jobj.getString("id");
			String power = jobj.getString("power");
			String realname = jobj.getString("realName");
			String persionInfo = jobj.getString("persionInfo");
			String persionMsg = jobj.getString("persionMsg");
			user.setId(id);
			user.setPower(power);
			user.setRealname(realname);
			user.setPersionInfo(persionInfo);
			user.setPersionMsg(persionMsg);
			user.setMacAddress(deviceMacAddr);
			user.setUser_type(jobj.getInt("user_type"));
			// ////////////////////////////////////初中数学/////////////////////////////
			user.setCzjh(jobj.getInt("czjh"));
			// 是否有编辑试卷的权限
			user.setJh_edit(jobj.getInt("jh_edit"));
			// 初中功能作图
			user.setJh_function_graph(jobj.getInt("jh_function_graph"));
			// 初中创建多功能作图
			user.setJh_mult_graph(jobj.getInt("jh_mult_graph"));
			// 初中试卷搜索
			user.setJh_search(jobj.getInt("jh_search"));
			// 初中教材诊断
			user.setJh_example(jobj.getInt("jh_example"));
			// 初中查看答疑
			user.setJh_toanswer(jobj.getInt("jh_toanswer"));
			// ////////////////////////////////////高中数学/////////////////////////////
			user.setCzds(jobj.getInt("czds"));
			// 是否有编辑试卷的权限
			user.setDs_edit(jobj.getInt("ds_edit"));
			// 试卷搜索(高中数学)
			user.setDs_search(jobj.getInt("ds_search"));
			// 高中教材诊断
			user.setDs_example(jobj.getInt("ds_example"));
			// 查看答疑(高中数学)
			user.setDs_toanswer(jobj.getInt("ds_toanswer"));
			// 文海撷英
			user.setBookbus(jobj.getInt("bookbus"));
			// 组卷中心
			user.setExamcenter(jobj.getInt("examcenter"));
			// 实验微视频
			user.setExperiment(jobj.getInt("experiment"));
			// 试卷检测实验
			user.setPapercheck(jobj.getInt("papercheck"));
			// Each of these flags is read with getInt, so the server must send numbers, not
			// booleans, for them.
			user.setCamera(jobj.getInt("camera"));
			// 使用结束日期，以及用户当前选中的书出版信息
			user.setEnddate(jobj.getString("endDate"));
			user.setOverdue(jobj.getBoolean("overdue"));
			user.setValidnum(jobj.getString("validnum"));
			user.setGrade(jobj.getString("grade"));
			user.setSxjc(jobj.getString("sxjc"));
			user.setWljc(jobj.getString("wljc"));
			user.setHxjc(jobj.getString("hxjc"));
			user.setPopedom(jobj.getInt("popedom"));
			user.setOcr(jobj.getInt("ocr"));
			user.setSound(jobj.getInt("sound"));

			user.setSchoolName(jobj.getString("schoolName"));
			
			// Runs only after every key above has been read, so a missing key means nothing is
			// saved.
			new UserConfig(c).saveUser(user);
		}
		return jobj;
	}

	/**
	 * true only means the request finished without an exception. The content of the reply is never
	 * checked.
	 */
	public static boolean loginOut(String userName) {
		boolean loggedOut = true;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userName", userName));
			String action = "logOut";
			HttpJson.getJson(SystemConfig.WEB_SERVER_URL, action, params);
		} catch (Exception e) {
			e.printStackTrace();
			loggedOut = false;
		}
		return loggedOut;
	}

	public static boolean checkFastNet(Context c) {
		// Always reports the network as usable without making any request.
		return true;
	}

	/**
	 * Reloads the saved user's details from the "getUserInfo" service using the stored
	 * credentials. It writes back validnum, and canSendQuestionCount through setEnddate, then
	 * saves again.
	 */
	public static void iniUserInfo(Activity activity) {
		// 提交验证
		UserConfig save = new UserConfig(activity);
		User user = save.getCurrentUser();
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", user.getUserName()));
			params.add(new BasicNameValuePair("passWord", user.getPassword()));
			String action = "getUserInfo";
			JSONObject jobj = HttpJson.getJson(action, params);
			// email, telephone and registDate must exist in the reply even though only two values
			// are kept. A missing key throws and skips the save, and the catch below only logs it.
			String email = jobj.getString("email");
			String telephone = jobj.getString("telephone");
			String registDate = jobj.getString("registDate");
			String canSendQuestionCount = jobj.getString("canSendQuestionCount");
			String validnum = jobj.getString("validnum");
			user.setValidnum(validnum);
			user.setEnddate(canSendQuestionCount);
			save.saveUser(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the body bytes only for status 200 and null for other non-error statuses.
	 * getInputStream is called before the status check, so error statuses throw IOException rather
	 * than returning null.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * 得到图片输入流
	 * */
	public static InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 读取流
	 * */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Creates or overwrites the file at filepath with JPEG data at quality 100. The parent
	 * directory must already exist, or FileOutputStream throws.
	 */
	public static void saveFile(Bitmap bm, String filepath) throws IOException {
		File myCaptureFile = new File(filepath);

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		bos.flush();

		bos.close();

	}

}
