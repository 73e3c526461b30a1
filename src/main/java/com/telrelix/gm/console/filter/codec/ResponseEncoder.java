/*
 * Encodes an outgoing GmAbstractResponse: encode() builds its bytes, toClient() supplies the
 * buffer, and that buffer goes to session.write instead of the encoder output. Any failure,
 * including a wrong message type, is printed, and that message is not written.
 */
package com.telrelix.gm.console.filter.codec;

import com.telrelix.gm.log.GmGameLog;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ResponseEncoder extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput output)
			throws Exception {
		try {
			GmAbstractResponse response = (GmAbstractResponse) message;
			response.encode();
			IoBuffer buffer = response.toClient();
			GmGameLog.info("&&&&&&&  response encode to client: " + buffer.limit());
			session.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
