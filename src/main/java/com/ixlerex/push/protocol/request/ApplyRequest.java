/*
 * Carries the three strings of an apply. writeBody and readBody must keep the same order, appkey,
 * authCode, clientId, because the strings are read back by position.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Registers a client with the push server. Body: appkey, authCode, clientId.
 */
public class ApplyRequest extends Request {
	private String appkey;
	private String authCode;
	private String clientId;

	public ApplyRequest(Header header) {
		super(header);
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		// Example: appkey "ab", authCode null, clientId "c" gives 00 02 61 62 00 00 00 01 63, nine
		// body bytes and a 17-byte frame.
		out.writeUTF(orEmpty(appkey));
		out.writeUTF(orEmpty(authCode));
		out.writeUTF(orEmpty(clientId));
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		appkey = in.readUTF();
		authCode = in.readUTF();
		clientId = in.readUTF();
	}
}
