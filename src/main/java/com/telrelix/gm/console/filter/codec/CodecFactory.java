/*
 * Gives MINA's codec filter one RequestDecoder and one ResponseEncoder per factory. The same pair
 * is returned for every session, whatever the session argument, so all connections share them.
 */
package com.telrelix.gm.console.filter.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CodecFactory implements ProtocolCodecFactory {

	ResponseEncoder encoder = new ResponseEncoder();
	RequestDecoder decoder = new RequestDecoder();

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

}
