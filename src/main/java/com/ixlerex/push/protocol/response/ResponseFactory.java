/*
 * Turns received bytes into objects in two steps. createResponseHeader decodes the eight header
 * bytes, whose body length gives the body size, and createResponse picks a class by method and
 * lets it read the body.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.header.Header;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds received frames: the header from its 8 bytes, then the response the method calls for.
 */
public class ResponseFactory {

	public static Header createResponseHeader(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		Header header = new Header();
		// Arguments are evaluated left to right, so major is read before minor. & 0xff makes byte
		// 0xFF 255 instead of -1. An unknown version or type is stored as null, and fewer than
		// eight bytes throw BufferUnderflowException.
		header.setVersion(PushVersion.valueOf(buf.get() & 0xff, buf.get() & 0xff));
		header.setMessageType(MessageType.valueOf(buf.get() & 0xff));
		header.setMethod(PushMethod.valueOf(buf.get() & 0xff));
		header.setBodyLength(buf.getInt());
		return header;
	}

	/** Never null; a truncated body throws. */
	public static Response createResponse(Header header, byte[] body) throws IOException {
		Response response;
		// For a header from createResponseHeader the method is never null; ANNOUNCE and UNKNOWN
		// take the default case.
		switch (header.getMethod()) {
			case APPLY:
				response = new ApplyResponse(header);
				break;
			case KEEPALIVE:
				response = new KeepAliveResponse(header);
				break;
			case SENDMESSAGE:
				response = new SendMessageResponse(header);
				break;
			default:
				response = new Response(header);
				break;
		}
		response.setBody(body);
		return response;
	}
}
