/*
 * Holds static helpers that each send one blocking HTTPS request to a HOST endpoint with Apache
 * HttpClient and then reduce the reply to a status code, a boolean or a Response. Each method
 * builds its own client with 180-second connect and read timeouts and sets Accept-Language from
 * the stored preferences. Methods that need credentials send a Basic header made from the stored
 * login and pin. All of them read AppManager.instance, so it must be set up first, and they are
 * meant to run off the UI thread, as the AsyncTasks here do. Every method catches all exceptions
 * and falls back to 0, false or a fallback Response.
 */
package com.jalvino.android.bmp.tasks;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.Syncer;
import com.jalvino.android.bmp.holders.Response;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.managers.SharedDataManager;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequests
{
	/**
	 * Public, and every endpoint constant below is built by appending a path to it.
	 */
	public static final String HOST = "https://api.shoplist.example";
	private static final String LOGIN_URL = HOST + "/bauth";
	/**
	 * isLoginExist appends the URL-encoded login directly after this query parameter.
	 */
	private static final String IS_LOGGED_IN_URL = HOST + "/user/exists?login=";
	/**
	 * Ends with a slash because logout appends the device id to it.
	 */
	private static final String LOGOUT_URL = HOST + "/bauth/";
	private static final String REGISTRATION_URL = HOST + "/user";
	private static final String TOKEN_URL = HOST + "/device";
	private static final String SYNC_HOST = HOST + "/sync";
	private static final String SUBSCRIBE_NEWS_URL = HOST + "/subscribe";
	private static final String SUBSCRIBE_STATUS_URL = HOST + "/subscribtion";
	private static final String SETTINGS_URL = HOST + "/settings";
	
	private static final String UTF_8 = "UTF-8";
	
	/**
	 * Sends a GET with Basic credentials from base64("login:pin") and returns the raw HTTP status;
	 * the body is read only for the log. A timeout, DNS failure or any other exception yields 0,
	 * which callers cannot confuse with a real status.
	 */
	protected static Integer login(String login, String pin)
	{
		int result = 0;
		try {
			SharedDataManager sdp = AppManager.instance.getPreference();
			String str = Base64.encode(login + ":" + pin, "UTF-8");
			HttpGet httpPut = new HttpGet();
			httpPut.setURI(new URI(LOGIN_URL));
			httpPut.addHeader("Authorization", "Basic " + str);
			httpPut.addHeader("Accept-Language", sdp.getLanguage());
			Logger.d("HttpRequests.login.request ", httpPut.getRequestLine());
			
			HttpParams httpParameters = new BasicHttpParams();
			// 180000 ms is three minutes, used both for opening the connection and for waiting
			// between bytes of the reply.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpPut);

			Logger.d("HttpRequests.login.response: ", EntityUtils.toString(response.getEntity()));
			Logger.d("HttpRequests.login.status: ", response.getStatusLine());
			result = response.getStatusLine().getStatusCode();
			// Releases the client's connections once the response body has been consumed.
			httpClient.getConnectionManager().shutdown();
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.login exception =", e.toString());
			Logger.d("HttpRequests.login stackTrace =", e.getStackTrace());
			result = 0;
		}
		return (Integer)result;
	}

	/**
	 * POSTs a JSON object with login, pin, email and the subscribed flag, without an Authorization
	 * header. On success the Response carries the status code and body text. On an exception the
	 * Response is returned as constructed, with neither field set here.
	 */
	protected static Response registration(String login, String pin, String email, boolean isSignNews)
	{
		Response result = new Response();
		try {
			SharedDataManager sdp = AppManager.instance.getPreference();
			JSONObject jObject = new JSONObject();
			jObject.put("login", login);
			jObject.put("pin", pin);
			jObject.put("email", email);		
			jObject.put("subscribed", isSignNews);			
			StringEntity se = new StringEntity(jObject.toString(), UTF_8);
			se.setContentType("application/json");
			
			HttpPost httpPost = new HttpPost();
			httpPost.setURI(new URI(REGISTRATION_URL));
			httpPost.addHeader("Accept-Language", sdp.getLanguage());
			httpPost.setEntity(se);					
			Logger.d("HttpRequests.registration.request: ", httpPost.getRequestLine());		
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpPost);
						
			String body = EntityUtils.toString(response.getEntity());
			
			result.code = response.getStatusLine().getStatusCode();
			result.text = body;
			
			Logger.d("HttpRequests.registration.response: " + body);
			Logger.d("HttpRequests.registration.status: ", response.getStatusLine());
			
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.registration exception =", e.toString());
			Logger.d("HttpRequests.registration stackTrace =", e.getStackTrace());
		}
		
		return result;
	}
	
	/**
	 * Returns 401 without any network call when the user is not registered, the same code the
	 * server gives for bad credentials. Otherwise it PUTs the JSON produced by
	 * Syncer.getSyncString(isQuiet) and, only on status 200, passes the reply body to
	 * Syncer.parseToDB. If parsing throws, the catch resets the result to 0, so a 200 from the
	 * server can still come back as 0.
	 */
	protected static Integer sync(boolean isQuiet)
	{
		int result = 0;
		SharedDataManager sdp = AppManager.instance.getPreference();
		
		if(!sdp.getIsRegistered()) {
			result = 401;
		} else {		
			try {
				String login = sdp.getLogin();
				String secretKey = sdp.getPin();
				
				String str = Base64.encode(login + ":" + secretKey, "UTF-8");
				 
				StringEntity se = new StringEntity(Syncer.getSyncString(isQuiet), UTF_8);
				
				se.setContentType("application/json");
				
				HttpPut httpPut = new HttpPut();
				URI uri = new URI(SYNC_HOST);
				httpPut.setURI(uri);
				httpPut.addHeader("Authorization", "Basic " + str);
				httpPut.addHeader("Accept-Language", sdp.getLanguage());
				httpPut.setEntity(se);					
				// A StringEntity is repeatable, so reading it here for the log still leaves its
				// content available for the execute call below.
				Logger.d("HttpRequests.sync.request: ", EntityUtils.toString(httpPut.getEntity()));
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
				HttpConnectionParams.setSoTimeout(httpParameters, 180000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpClient.execute(httpPut);
				result = response.getStatusLine().getStatusCode();
				
				String body = EntityUtils.toString(response.getEntity());				
				Logger.d("HttpRequests.sync.response: " + body);
				Logger.d("HttpRequests.sync.statusCode: " + result);
				Logger.d("HttpRequests.sync.status: ", response.getStatusLine());
				
				if(result == 200) {
					Syncer.parseToDB(body);
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.d("HttpRequests.sync exception =", e.toString());
				Logger.d("HttpRequests.sync stackTrace =", e.getStackTrace());
				result = 0;
			}
		}
			
		return result;
	}
	
	/**
	 * POSTs a JSON description of the device (device id, OS name, push token, app id, OS and app
	 * versions). The Authorization header is added only for registered users; unregistered devices
	 * send the token without credentials. Because result is not reset in the catch, an exception
	 * after the status is read returns that status rather than 0.
	 */
	protected static Integer sendToken(String regId)
	{
		int result = 0;
		try {
			SharedDataManager sdp = AppManager.instance.getPreference();
				
			String login = sdp.getLogin();
			String secretKey = sdp.getPin();			
			String str = Base64.encode(login + ":" + secretKey, "UTF-8");
			JSONObject jObject = new JSONObject();
			jObject.put("client_id", sdp.getDeviceId());
			jObject.put("os_name", "android");
			jObject.put("token", regId);
			jObject.put("appid", "YOUR_GCM_SENDER_ID");
			jObject.put("os_version", Config.getOSVersion());
			jObject.put("app_version", Config.getAppVersion());
			StringEntity se = new StringEntity(jObject.toString(), UTF_8);
			se.setContentType("application/json");				
			HttpPost httpPost = new HttpPost();
			URI uri = new URI(TOKEN_URL);
			httpPost.setURI(uri);
			if(sdp.getIsRegistered()) { httpPost.addHeader("Authorization", "Basic " + str); }
			httpPost.addHeader("Accept-Language", sdp.getLanguage());
			httpPost.setEntity(se);					
			Logger.d("HttpRequests.sendToken.request: ", EntityUtils.toString(httpPost.getEntity()));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpPost);
			result = response.getStatusLine().getStatusCode();
			Logger.d("HttpRequests.sendToken.response: " + EntityUtils.toString(response.getEntity()));
			Logger.d("HttpRequests.sendToken.status: ", response.getStatusLine());
			Logger.d("HttpRequests.sync.statusCode: " + result);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.sendToken exception =", e.toString());
			Logger.d("HttpRequests.sendToken stackTrace =", e.getStackTrace());
		}
		return result;
	}
	
	/**
	 * Sends a DELETE for this device id. Any status other than 200 or 204 is turned into an
	 * IOException inside the try and caught, so callers only ever see 200, 204 or 0.
	 */
	protected static Integer logout()
	{
		int result = 0;
		try {
			SharedDataManager sdp = AppManager.instance.getPreference();
			String login = sdp.getLogin();
			String secretKey = sdp.getPin();
			String str = Base64.encode(login + ":" + secretKey, "UTF-8");
			HttpDelete httpDelete = new HttpDelete();
			URI uri = new URI(LOGOUT_URL + sdp.getDeviceId());
			httpDelete.setURI(uri);
			httpDelete.addHeader("Authorization", "Basic " + str);
			httpDelete.addHeader("Accept-Language", sdp.getLanguage());
			
			// The log shows a masked Authorization value instead of the encoded credentials.
			Logger.d("HttpRequests.logout.request: Authorization =", "Basic ***");
			Logger.d("HttpRequests.logout.request: Accept-Language =", sdp.getLanguage());
			Logger.d("HttpRequests.logout.request: ", httpDelete.getRequestLine());
	
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpDelete);
			// The entity is checked for null because a reply with no body, such as a 204, may have
			// none.
			if(response.getEntity() != null) { Logger.d("HttpRequests.logout.response: " + EntityUtils.toString(response.getEntity())); }
			Logger.d("HttpRequests.logout.status: ", response.getStatusLine());
			result = response.getStatusLine().getStatusCode();
			if(result != 200 &&  result != 204) {
				throw new IOException("HttpRequests.logout: request failed with error code " + result);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.logout exception =", e.toString());
			Logger.d("HttpRequests.logout stackTrace =", e.getStackTrace());
			result = 0;
		}
		
		return (Integer)result;
		
	}
	
	/**
	 * Unauthenticated GET that returns the raw status; what each code means is left to the caller.
	 * URLEncoder uses form encoding, so for example "a b&c" is sent as "a+b%26c".
	 */
	protected static Integer isLoginExist(String login)
	{
		int result = 0;
		try {
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(IS_LOGGED_IN_URL + URLEncoder.encode(login, UTF_8)));
			Logger.d("HttpRequests.isLoggedIn.request ", httpGet.getRequestLine());
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);
			
			Logger.d("HttpRequests.isLoggedIn.response: ", EntityUtils.toString(response.getEntity()));
			Logger.d("HttpRequests.isLoggedIn.status: ", response.getStatusLine());
			result = response.getStatusLine().getStatusCode();
			
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.isLoggedIn exception =", e.toString());
			Logger.d("HttpRequests.isLoggedIn stackTrace =", e.getStackTrace());
			result = 0;
		}
		return (Integer)result;
		
	}
	
	/**
	 * PUTs {"email": ...} and returns true only for exactly 200. A 201 or 204 also counts as
	 * false, as does any exception.
	 */
	protected static Boolean sendSubscribeNewsEmail(String email)
	{
		boolean result = false;
		try {
			SharedDataManager sdp = AppManager.instance.getPreference();
			JSONObject jObject = new JSONObject();
			jObject.put("email", email);			
			StringEntity se = new StringEntity(jObject.toString(), UTF_8);
			se.setContentType("application/json");							
			HttpPut httpPut = new HttpPut();
			URI uri = new URI(SUBSCRIBE_NEWS_URL);
			httpPut.setURI(uri);
			httpPut.addHeader("Accept-Language", sdp.getLanguage());
			httpPut.setEntity(se);					
			Logger.d("HttpRequests.sendSubscribeNewsEmail.request: " + EntityUtils.toString(httpPut.getEntity()));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpPut);
						
			String body = EntityUtils.toString(response.getEntity());			
			result = response.getStatusLine().getStatusCode() == 200;		
			Logger.d("HttpRequests.sendSubscribeNewsEmail.response: " + body);
			Logger.d("HttpRequests.sendSubscribeNewsEmail.status: ", response.getStatusLine());
								
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.sendSubscribeNewsEmail exception =", e.toString());
			Logger.d("HttpRequests.sendSubscribeNewsEmail stackTrace =", e.getStackTrace());
			result = false;
		}
		return (Boolean)result;
		
	}
	
	/**
	 * Unauthenticated GET whose result is a plain substring test: any body containing "true", such
	 * as {"subscribed":true}, gives true, and every other body or failure gives false. The status
	 * code is not checked.
	 */
	protected static Boolean getSubscribeNewsStatus()
	{
		boolean result = false;
		try {					
			HttpGet httpGet = new HttpGet();
			URI uri = new URI(SUBSCRIBE_STATUS_URL);
			httpGet.setURI(uri);			
			Logger.d("HttpRequests.sendSubscribeNewsEmail.request: " + httpGet.getRequestLine());
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);			
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);
						
			String body = EntityUtils.toString(response.getEntity());			
			result = body.contains("true");					
			Logger.d("HttpRequests.sendSubscribeNewsEmail.response: " + body);
			Logger.d("HttpRequests.sendSubscribeNewsEmail.status: ", response.getStatusLine());
								
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.sendSubscribeNewsEmail exception =", e.toString());
			Logger.d("HttpRequests.sendSubscribeNewsEmail stackTrace =", e.getStackTrace());
			result = false;
		}
		return (Boolean)result;
		
	}
	
	/**
	 * On success the Response holds the status and raw body, which is left unparsed. On an
	 * exception, code is set to -1, a value no HTTP status can have, while text stays as
	 * constructed.
	 */
	protected static Response getSettings()
	{
		Response result = new Response();
		try {					
			HttpGet httpGet = new HttpGet();
			URI uri = new URI(SETTINGS_URL);
			httpGet.setURI(uri);			
			Logger.d("HttpRequests.getSettings.request: " + httpGet.getRequestLine());
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);			
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);						
			String body = EntityUtils.toString(response.getEntity());	
			int responseCode = response.getStatusLine().getStatusCode();
			Logger.d("HttpRequests.getSettings.response: " + body);
			Logger.d("HttpRequests.getSettings.status: ", response.getStatusLine());
			result.code = responseCode;
			result.text = body;								
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("HttpRequests.getSettings exception =", e.toString());
			Logger.d("HttpRequests.getSettings stackTrace =", e.getStackTrace());
			result.code = -1;
		}		
		return result;		
	}

}
