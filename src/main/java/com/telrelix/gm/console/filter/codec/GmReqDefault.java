/*
 * Request with no payload. body reads nothing, and RequestDecoder moves the position to the frame
 * end afterwards anyway.
 */
package com.telrelix.gm.console.filter.codec;

import com.telrelix.gm.console.filter.GmIoBuffer;

import org.apache.mina.core.session.IoSession;

public class GmReqDefault extends GmAbstractRequest {

	public GmReqDefault(int protocolId, IoSession session) {
		super(protocolId, session);
	}

	@Override
	public void body(GmIoBuffer in) {

	}

}
