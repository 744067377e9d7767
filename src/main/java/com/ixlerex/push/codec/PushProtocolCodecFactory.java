/*
 * Gives each MINA session a new codec pair: RequestEncoder turns outgoing Request objects into
 * bytes, and ResponseDecoder turns incoming bytes into Response objects.
 */
package com.ixlerex.push.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class PushProtocolCodecFactory implements ProtocolCodecFactory {

    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new ResponseDecoder();
    }

    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return new RequestEncoder();
    }
}
