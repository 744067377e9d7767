/*
 * Persists one generated client id in the "push_client" preferences and keeps the current value in
 * a volatile field. setClientid overwrites that field in memory only, and refreshClientid restores
 * the saved id, creating it on first use.
 */
package org.melvirex.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the client id the push connection applies with. Each install has one saved id; after a
 * failure MessageReceiverImpl sets "0" (the server takes it as a reset client) and the next
 * successful apply takes the saved id again.
 */
public class XmppManager {
	private static final String KEY_CLIENTID = "clientid";
	private final SharedPreferences prefs;
	/**
	 * Volatile because the push service's worker thread reads it while other threads may set it.
	 */
	private volatile String clientid;

	public XmppManager(Context context) {
		prefs = context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
		refreshClientid();
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	/** Takes the saved id again, making and saving one the first time. */
	public void refreshClientid() {
		String id = prefs.getString(KEY_CLIENTID, null);
		if (id == null) {
			// A random UUID with the dashes removed and upper-cased gives 32 hex characters.
			// commit writes synchronously, so the id is stored before it is used.
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString(KEY_CLIENTID, id).commit();
		}
		clientid = id;
	}
}
