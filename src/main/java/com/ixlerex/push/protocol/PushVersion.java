/*
 * Lists the protocol versions this client speaks, only 1.1; valueOf(int, int) must match both
 * bytes, so (1, 2) gives null, and Header.frame writes 1.1 for a header holding null.
 */
package com.ixlerex.push.protocol;

/**
 * Protocol version, sent as two bytes (major, minor).
 */
public enum PushVersion {
	PUSH_1_1(1, 1);

	private final int major;
	private final int minor;

	PushVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/** The version with these numbers, or null for an unknown one. */
	public static PushVersion valueOf(int major, int minor) {
		for (PushVersion v : values()) {
			if (v.major == major && v.minor == minor) {
				return v;
			}
		}
		return null;
	}
}
