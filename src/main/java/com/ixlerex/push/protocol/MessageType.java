/*
 * Maps the header's one-byte message type to an enum and back; valueOf(int) decodes it, so code 2
 * gives RESPONSE and 3 gives null.
 */
package com.ixlerex.push.protocol;

/**
 * Direction of a frame: the client sends requests, the server answers with responses.
 */
public enum MessageType {
	REQUEST(1), RESPONSE(2);

	private final int code;

	MessageType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The type with this wire code, or null for an unknown code. */
	public static MessageType valueOf(int code) {
		for (MessageType t : values()) {
			if (t.code == code) {
				return t;
			}
		}
		return null;
	}
}
