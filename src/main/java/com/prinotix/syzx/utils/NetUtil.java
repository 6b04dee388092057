/*
 * Network helpers: a connectivity check through ConnectivityManager, a form-encoded HTTP POST that
 * returns the response body or null, and an encoder that writes strings as %XX and %uXXXX escapes.
 * The two-argument POST overload calls the three-argument one with UTF-8. escape relies on isDigit
 * and isLetter to decide which characters pass through unchanged.
 */
package com.prinotix.syzx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络服务类
 */
public class NetUtil {

	/** check net connect state */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as not connected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 向服务端地址提交数据，返回字符串 code为urlParams及返回数据的编码方式
	 * 出错或状态码不是200时返回null
	 */
	public static String getHttpResponse(String urlApi,
			ArrayList<NameValuePair> urlParams, String code) {
		String result = null;
		// 根据地址创建请求
		HttpPost httpRequest = new HttpPost(urlApi);
		// Limits connection setup to 5000 ms.
		httpRequest.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		try {
			// With null params the POST is sent with no body.
			if (urlParams != null) {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(urlParams,
						code));
			}

			// 发送请求
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// 获取返回数据
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				result = null;
			} else {
				// code is used only when the response does not declare its own charset.
				result = EntityUtils.toString(httpResponse.getEntity(), code);
			}

			return result;
		} catch (Exception e) {
			// Network, encoding and parsing failures all give null, the same as a non-200 status,
			// so callers cannot tell them apart.
			return null;
		}
	}

	/**
	 * 向服务端地址提交数据，返回字符串 默认为UTF-8编码
	 * 出错或状态码不是200时返回null
	 */
	public static String getHttpResponse(String urlApi,
			ArrayList<NameValuePair> urlParams) {

		return getHttpResponse(urlApi, urlParams, "UTF-8");
	}

	/**
	 * 判断是否为字母的方法
	 */
	public static boolean isLetter(char cha) {
		// 将字符转换为字符串
		String cc = "" + cha;
		// 判别字符串是否是字母
		if (((cc.compareTo("a") >= 0) && (cc.compareTo("z") <= 0))
				|| ((cc.compareTo("A") >= 0) && (cc.compareTo("Z") <= 0)))
			return true;
		else
			return false;
	}

	/**
	 * 字符编码方法
	 */
	public static String escape(String src) {
		if (src != null) {
			int i;
			char j;
			StringBuffer tmp = new StringBuffer();
			// Reserves the worst case of six output chars (%uXXXX) for each input char.
			tmp.ensureCapacity(src.length() * 6);
			for (i = 0; i < src.length(); i++) {
				j = src.charAt(i);
				// Character.isDigit also accepts non-ASCII digits, and they are copied unescaped.
				if (Character.isDigit(j) || isLetter(j))
					tmp.append(j);
				else if (j < 256) {
					// Chars below 256 become %XX; space (32 = 0x20) gives %20, and tab (9) is
					// padded to %09.
					tmp.append("%");
					if (j < 16)
						tmp.append("0");
					tmp.append(Integer.toString(j, 16));
				} else {
					// Above 255 the value has three or four hex digits; 0x4e2d gives %u4e2d, while
					// 0x100 is padded to %u0100.
					tmp.append("%u");
					if (Integer.toString(j, 16).length() == 3) {
						tmp.append("0" + Integer.toString(j, 16));
					} else
						tmp.append(Integer.toString(j, 16));
				}
			}
			return tmp.toString();
		}
		// null input gives an empty string, not null.
		return "";
	}
}
