/*
 * Splits the accumulated stream into frames. Each frame holds a length int counted from the frame
 * start including itself, then a type int, then the payload; needLength 12 means 4 bytes of
 * payload.
 */
package com.telrelix.gm.console.filter.codec;

import com.telrelix.gm.GMConsoleServer;
import com.telrelix.gm.console.filter.GmIoBuffer;
import com.telrelix.gm.log.GmGameLog;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class RequestDecoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer buffer,
			ProtocolDecoderOutput output) throws Exception {
		int start = buffer.position();
		// Returning false keeps the buffered bytes so the parent class can wait for more data.
		if (buffer.remaining() < 4) {
			return false;
		}
		int needLength = buffer.getInt();
		try {
			// On an incomplete frame, rewinding to start lets the length be read again later; for
			// example, needLength 20 with only 12 bytes buffered returns false.
			if (buffer.limit() - start < needLength) {
				buffer.position(start);
				return false;
			}
			GmGameLog.debug("do decode before remaining : " + buffer.remaining()
					+ ",\t limit :" + buffer.limit());
			int type = buffer.getInt();
			GmAbstractRequest request = GMConsoleServer.getInstance().getGmMgr()
					.createRequest(type, session);
			if (request == null) {
				GmGameLog.info("gm request decoder request[" + type + "] session reqeust == null...");
				buffer.position(start + needLength);
				return true;
			}
			request.decode(new GmIoBuffer(buffer));
			GmGameLog.debug("do decode after remaining type["+type+"] remaining : " + buffer.remaining());
			// Seeking to the frame end keeps frames aligned however many bytes body read.
			buffer.position(start + needLength);
			output.write(request);
		} catch (Exception e) {
			GmGameLog.error(e.getMessage(), e);
			// A frame that fails to decode is skipped, and returning true lets decoding continue
			// with the next frame.
			buffer.position(start + needLength);
		}
		return true;
	}
}
