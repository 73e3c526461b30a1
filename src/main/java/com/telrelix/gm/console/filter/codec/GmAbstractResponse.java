/*
 * Builds a reply frame. encode writes a 4-byte length placeholder, the protocol id, the result
 * byte and the message, then the subclass's body. toClient overwrites the placeholder with the
 * total size and flips the buffer for sending, so encode must be called first.
 */
package com.telrelix.gm.console.filter.codec;

import com.telrelix.gm.console.filter.GmIoBuffer;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class GmAbstractResponse {
	protected int protocolId;
	protected byte result;
	protected String resultMsg;
	protected GmIoBuffer out;
	private IoBuffer buffer;

	public GmAbstractResponse(int protocolId) {
		this.protocolId = protocolId;
	}

	public void encode() {
		buffer = IoBuffer.allocate(64).setAutoExpand(true);
		out = new GmIoBuffer(buffer);
		out.putInt(0);
		out.putInt(protocolId);
		out.putByte(result);
		out.putString(resultMsg);
		body();
	}

	public abstract void body();

	public IoBuffer toClient() {
		// The length counts itself. For example, message "ok" with no body gives 4+4+1+2+2 = 13.
		buffer.putInt(0, buffer.position());
		return buffer.flip();
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
