/*
 * Serialises an outgoing Request through its own getBytes, logs the bytes as hex, and hands them
 * to MINA in a heap buffer sized exactly to that byte array.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.request.Request;
import com.ixlerex.push.utils.StringUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestEncoder extends ProtocolEncoderAdapter {
	private static final Logger logger = LoggerFactory.getLogger(RequestEncoder.class.getSimpleName());

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		Request request = (Request) message;
		byte[] bs = request.getBytes();
		logger.debug("send push server message  b=\n{}",StringUtil.toHexString(bs));
		IoBuffer buffer = IoBuffer.allocate(bs.length, false);
		buffer.put(bs);
		// Flipping sets the limit to the bytes just written and the position back to zero; without
		// it the buffer would look empty to the filter chain.
		buffer.flip();
		out.write(buffer);
	}

}
