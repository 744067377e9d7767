/*
 * Holds the fields of a frame header and writes them. frame puts the four one-byte fields and the
 * body length in front of a body, and ResponseFactory reads the same eight bytes back into a
 * Header. Requests and responses both get their wire form through frame.
 */
package com.ixlerex.push.protocol.header;

import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;

import java.nio.ByteBuffer;

/**
 * The 8-byte frame header, big-endian: version major, version minor, message type, method (one
 * byte each), then the body length (int32, body bytes only). A new header is a REQUEST.
 */
public class Header {
	public static final int LENGTH = 8;

	private PushVersion version = PushVersion.PUSH_1_1;
	private MessageType messageType = MessageType.REQUEST;
	private PushMethod method = PushMethod.UNKNOWN;
	private int bodyLength;

	public PushVersion getVersion() {
		return version;
	}

	public void setVersion(PushVersion version) {
		this.version = version;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public PushMethod getMethod() {
		return method;
	}

	public void setMethod(PushMethod method) {
		this.method = method;
	}

	public int getBodyLength() {
		return bodyLength;
	}

	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	/** The whole frame: this header, its body length set to the body's, then the body. */
	public byte[] frame(byte[] body) {
		// Any length set before is overwritten, so the header always matches the body sent; an
		// empty body gives an 8-byte frame with length 0.
		bodyLength = body.length;
		ByteBuffer buf = ByteBuffer.allocate(LENGTH + body.length);
		PushVersion v = version == null ? PushVersion.PUSH_1_1 : version;
		buf.put((byte) v.getMajor()).put((byte) v.getMinor());
		// A null type or method goes out as 0. ByteBuffer's default big-endian order puts the
		// length's high byte first, so a 9-byte body's length is 00 00 00 09.
		buf.put((byte) (messageType == null ? 0 : messageType.getCode()));
		buf.put((byte) (method == null ? 0 : method.getCode()));
		buf.putInt(bodyLength).put(body);
		return buf.array();
	}

	@Override
	public String toString() {
		return "Header [version=" + version + ", messageType=" + messageType + ", method=" + method + ", bodyLength=" + bodyLength + "]";
	}
}
