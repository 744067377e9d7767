/*
 * Stand-in of the P2P SDK's NAT traversal client (ClientNatParser). There is no NAT server here:
 * NatClientInit only logs what it was given.
 */
package com.stream;

import android.util.Log;

public class ClientNatParser {

	public void NatClientInit(String appId, int type, String packageName) {
		Log.d("ClientNatParser", "NatClientInit " + appId + " type " + type + " for " + packageName);
	}
}
