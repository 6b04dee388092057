/*
 * Sends name/value parameters to a web server with Apache HttpClient and returns the reply as text
 * or as a JSONObject. The POST methods join baseUrl and action by plain concatenation and
 * form-encode the values in UTF-8 as the request body. The GET method puts the same encoding after
 * a "?". httpGetStr and httpGetJson hand the work to NetServices.executeHttpGet. Every call builds
 * a new DefaultHttpClient, so calls share no connection or cookie state.
 */
package com.lorvaro.net;

import com.lorvaro.config.SystemConfig;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJson {
	public static String getJsonStr(String baseUrl, String action, List<NameValuePair> values) throws ClientProtocolException,
			IOException, JSONException {
		// No separator is added between the two parts: a base ending in "/" plus "login" gives
		// ".../login", so callers must supply the slash themselves.
		System.out.println("--->"+baseUrl + action);
		HttpPost request = new HttpPost(baseUrl + action);
		
		request.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

		// Send post request
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);
		// The body is returned whatever the HTTP status, so an error page comes back as an
		// ordinary string.
		return EntityUtils.toString(httpResponse.getEntity());
	}
	public static JSONObject get(String baseUrl, List<NameValuePair> values) throws Exception {

		HttpGet httpget = new HttpGet(baseUrl);
		
		// The form entity is built only to get its encoded text: the values [a=1, b="x y"] give
		// "a=1&b=x+y".
		String params =EntityUtils.toString(new UrlEncodedFormEntity(values,HTTP.UTF_8)); 

		// The "?" is added even when values is empty, which leaves the URL ending in "?".
		httpget.setURI(new URI(httpget.getURI().toString()+"?"+params));
		
			HttpResponse response = new DefaultHttpClient().execute(httpget);
			HttpEntity entity = response.getEntity();
			String strResult = EntityUtils.toString(entity);
			if (entity != null) {
				entity.consumeContent();
			}
			// A body that is not a JSON object makes this throw JSONException, which reaches the
			// caller.
			return new JSONObject(strResult);
	}

	public static String httpGetStr(String urlstr) {
		return NetServices.executeHttpGet(urlstr);
	}
	/**
	 * Returns null when the fetch fails or the text does not parse, so callers must check for null
	 * before reading keys.
	 */
	public static JSONObject httpGetJson(String urlstr) {
		String str = NetServices.executeHttpGet(urlstr);
		JSONObject jobj;
		try {
			jobj = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			jobj=null;
		}
		return jobj;
	}
	public static JSONObject getJson(String action, List<NameValuePair> values) throws ClientProtocolException,
			IOException, JSONException {
		// Uses SystemConfig.WEB_SERVER_URL as the base, so action must name a path under that
		// server.
		return getJson(SystemConfig.WEB_SERVER_URL, action, values);
	}
	public static JSONObject getJson(String baseUrl, String action, List<NameValuePair> values) throws ClientProtocolException,
			IOException, JSONException {
		HttpPost request = new HttpPost(baseUrl + action);
		
		request.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

		// Send post request
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);
		String retSrc = EntityUtils.toString(httpResponse.getEntity());

		// Like getJsonStr but parsed, so a non-JSON reply such as an HTML error page throws
		// JSONException here.
		return new JSONObject(retSrc);
	}


}
