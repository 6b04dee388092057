/*
 * Static network helpers: a connectivity check, a blocking HTTP POST that returns the response
 * body as text, and a JavaScript-style escape encoder with its ASCII letter test.
 */
package com.prinotix.sjzx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetUtil {

	/**
	 * Returns false when there is no active network; otherwise returns whether that network is
	 * available.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错

			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Sends urlParams as the "a" query parameter with an empty form body encoded in the code
	 * charset, and decodes the reply in that same charset. It returns null for any status other
	 * than 200, and also when any exception is thrown.
	 */
	public static String getHttpResponse(String urlApi, String urlParams, String code) {
		String result = null;
		HttpPost httpRequest = new HttpPost(urlApi + "?a=" + urlParams);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Only the connection timeout is set here, at 5000 ms.
		httpRequest.getParams().setParameter("http.connection.timeout", 5000);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, code));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 读取返回数据
				result = EntityUtils.toString(httpResponse.getEntity(), code);
			}
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Uses UTF-8 as the charset.
	 */
	public static String getHttpResponse(String urlApi, String urlParams) {

		return getHttpResponse(urlApi, urlParams, "UTF-8");

	}

	/*
	 * 判断字符是否为英文字母 是字母返回true
	 */
	public static boolean isLetter(char cha) {
		String cc = cha + "";
		// Compares one-character strings, so only ASCII a–z and A–Z count as letters.
		if ((cc.compareTo("a") >= 0 && cc.compareTo("z") <= 0) || (cc.compareTo("A") >= 0 && cc.compareTo("Z") <= 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 按 JavaScript escape 规则编码字符串
	 * 
	 * @param src
	 * @return String
	 */
	public static String escape(String src) {
		// Digits and ASCII letters pass through unchanged; other characters become "%" plus two
		// lowercase hex digits if below 256, otherwise "%u" plus four. Examples: space gives
		// "%20", newline gives "%0a", and U+4E2D gives "%u4e2d". A null input returns an empty
		// string.
		if (src != null) {
			int i;
			char j;
			StringBuffer tmp = new StringBuffer();
			// Six characters per input character covers the longest output form, "%uXXXX".
			tmp.ensureCapacity(src.length() * 6);
			for (i = 0; i < src.length(); i++) {
				j = src.charAt(i);
				// Character.isDigit also accepts non-ASCII digits, so those are copied as they
				// are.
				if (Character.isDigit(j) || isLetter(j)) {
					tmp.append(j);
				} else if (j < 256) {
					tmp.append("%");
					if (j < 16)
						tmp.append("0");
					tmp.append(Integer.toString(j, 16));
				} else {
					tmp.append("%u");
					// Pads three-digit code points: U+0100 gives "%u0100".
					if (Integer.toString(j, 16).length() == 3)
						tmp.append("0" + Integer.toString(j, 16));
					else
						tmp.append(Integer.toString(j, 16));
				}
			}
			return tmp.toString();
		} else {// 反馈空
			return "";
		}

	}
}
