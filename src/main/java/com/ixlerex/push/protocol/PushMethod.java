/*
 * Maps the header's one-byte method code to an enum; valueOf(int) returns UNKNOWN instead of null
 * for an unlisted code such as 9, so a decoded method is never null.
 */
package com.ixlerex.push.protocol;

/**
 * What a frame does. UNKNOWN stands for a code this client does not know, so a header never
 * carries a null method.
 */
public enum PushMethod {
	UNKNOWN(0), APPLY(1), KEEPALIVE(2), SENDMESSAGE(3), ANNOUNCE(4);

	private final int code;

	PushMethod(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static PushMethod valueOf(int code) {
		for (PushMethod m : values()) {
			if (m.code == code) {
				return m;
			}
		}
		return UNKNOWN;
	}
}
