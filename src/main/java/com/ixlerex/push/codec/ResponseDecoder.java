/*
 * Cuts the incoming byte stream into responses. Each frame is a fixed Header.LENGTH-byte header
 * followed by a body whose length is read from that header. When too few bytes have arrived, the
 * buffer is reset to the mark and false is returned, so the cumulative decoder keeps the bytes and
 * waits for more data.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.response.Response;
import com.ixlerex.push.protocol.response.ResponseFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseDecoder extends CumulativeProtocolDecoder{
	private static final Logger logger = LoggerFactory.getLogger(ResponseDecoder.class.getSimpleName());
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		boolean hasMore = false ;
		logger.debug("buffer={}",in.getHexDump());
		int headerIndex = 0;
		Header header = null;
		if (in.remaining() > 0) {
			// The mark is the start of the frame, so either partial-data case can rewind and leave
			// header and body untouched for the next attempt.
			in.mark();
			// 8-byte response header
			if (Header.LENGTH > in.remaining()) {
				logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
				in.reset();
			} else {
				byte[] headerBytes = new byte[Header.LENGTH];
				in.get(headerBytes);
				if(headerIndex == 0){
					header = ResponseFactory.createResponseHeader(headerBytes);
				}
				
				if(header.getBodyLength() > in.remaining()){
					logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
					in.reset();
				}else{
					byte[] bytes = new byte[header.getBodyLength()];
					in.get(bytes, 0, header.getBodyLength());
					out.write(ResponseFactory.createResponse(header, bytes));
					// Returning true makes the cumulative decoder call doDecode again on what is
					// left. With an 8-byte header, a 4-byte body and 20 bytes buffered, 12 bytes
					// are consumed, one response is emitted and 8 bytes remain for the next pass.
					if (in.remaining() > 0) {
						logger.warn("粘包，继续处理.....................");
						hasMore = true;
					}
				}
			}
		}
		return hasMore;
	}

}
