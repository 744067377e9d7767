/*
 * doLogin and doAppSetup both go through call(). call() POSTs the URL-encoded params to one page
 * on the server and, on HTTP 200, copies one key of the JSON reply into a CEDataBox. It always
 * hands exactly one CoreMsg to the listener, on the calling thread, after the request finishes or
 * fails. The network I/O blocks, and Android refuses network access on the main thread, so callers
 * must run it elsewhere.
 */
package org.melvirex.core;

import android.content.Context;

import com.selvaFen.AcRegister;
import com.selvaFen.StreamData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.core.entity.CEDataBox;

/**
 * Client side of the push platform: login (gives the password MD5) and app setup (gives the asid),
 * as form POSTs to http://server/pushlogin.aspx and /pushsetup.aspx that answer JSON. Each call
 * blocks, then answers the listener with one CoreMsg.
 */
public class CoreLayer {
	public static final int EVENT_LOGIN = 112;
	public static final int EVENT_APP_SETUP = 211;

	/**
	 * Created lazily. The class keeps no other state, so all callers share only this object.
	 */
	private static CoreLayer instance;

	public static synchronized CoreLayer getInstance() {
		if (instance == null) {
			instance = new CoreLayer();
		}
		return instance;
	}

	/** The platform address ("host" or "host:port"): the saved "server" setting, else StreamData's. */
	public static String getServer(Context context) {
		return context.getSharedPreferences(AcRegister.class.getName(), Context.MODE_PRIVATE)
				.getString("server", StreamData.PUSH_SERVER);
	}

	/** params: username, pwd. Success sets data.mPassword to the password MD5. */
	public void doLogin(CoreMsgListener listener, CEDataBox data, HashMap<String, String> params) {
		call(listener, EVENT_LOGIN, "pushlogin.aspx", "password", data, params);
	}

	/** params: token, channelId, asid, username, password (MD5), act, appid. Success sets data.mAsid. */
	public void doAppSetup(CoreMsgListener listener, CEDataBox data, HashMap<String, String> params) {
		call(listener, EVENT_APP_SETUP, "pushsetup.aspx", "asid", data, params);
	}

	private void call(CoreMsgListener listener, int event, String page, String key, CEDataBox data,
			HashMap<String, String> params) {
		// A listener that is a Context gets the saved server. Any other listener gets StreamData's
		// default.
		String server = listener instanceof Context ? getServer((Context) listener) : StreamData.PUSH_SERVER;
		CoreMsg msg;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/" + page).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form(params).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream. If that stream is null,
			// read() returns an empty string.
			String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			if (code == 200) {
				// getString throws JSONException when the key is missing, and that exception ends
				// as a code -1 message.
				String value = new JSONObject(body).getString(key);
				// A given box is filled in place, so the caller's own CEDataBox changes. A null
				// box is replaced by a new one.
				CEDataBox box = data != null ? data : new CEDataBox();
				if (event == EVENT_LOGIN) {
					box.mPassword = value;
				} else {
					box.mAsid = value;
				}
				msg = new CoreMsg(event, code, box);
			} else {
				// Any status other than 200, such as 302 or 500, passes the status code and the
				// body text to the listener.
				msg = new CoreMsg(event, code, body);
			}
		} catch (IOException e) {
			// -1 marks a call that produced no usable answer: a network failure here, or
			// unreadable JSON below.
			msg = new CoreMsg(event, -1, e.toString());
		} catch (JSONException e) {
			msg = new CoreMsg(event, -1, e.toString());
		}
		listener.onCoreMsg(msg);
	}

	/**
	 * Skips entries with null values: {username="a b", pwd=null} gives "username=a+b". Pair order
	 * follows the map's iteration order.
	 */
	private static String form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads in 1 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8, matching the charset sent in the request.
		return bos.toString("UTF-8");
	}
}
