/*
 * Sends one HTTP request per call on a new DefaultHttpClient, either a form POST or a GET with a
 * query string, and returns the body as text. Both return null for any status other than 200;
 * network errors throw IOException.
 */
package com.lorvaro.net;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Posts the params as a UTF-8 form; returns the response body, or null unless the status is 200.
	 */
	public static String submitPost(String url, List<NameValuePair> params) throws IOException {
		HttpPost request = new HttpPost(url);
		// The form body is encoded as UTF-8; for example name "a b" is sent as name=a+b.
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		// UTF-8 is used only when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	/**
	 * GETs url with the params as query, encoded in enc; returns the response body read in enc,
	 * or null unless the status is 200.
	 */
	public static String submitGetData(String url, Map<String, String> params, String enc) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts & before every pair except the first.
			if (query.length() > 0) {
				query.append('&');
			}
			// Each key and value is encoded in enc; with UTF-8 a space becomes + and 中 becomes
			// %E4%B8%AD.
			query.append(URLEncoder.encode(entry.getKey(), enc)).append('=')
					.append(URLEncoder.encode(entry.getValue(), enc));
		}
		// With empty params the URL still ends in "?".
		HttpGet request = new HttpGet(url + "?" + query);
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		// enc is used only when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), enc);
	}
}
