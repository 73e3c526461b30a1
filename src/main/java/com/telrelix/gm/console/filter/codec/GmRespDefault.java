/*
 * Response with no body. It sets the protocol id and, optionally, the result code and message
 * fields inherited from GmAbstractResponse.
 */
package com.telrelix.gm.console.filter.codec;

public class GmRespDefault extends GmAbstractResponse {

	public GmRespDefault(int protocolId) {
		super(protocolId);
	}
	public GmRespDefault(int protocolId, String resultMsg) {
		super(protocolId);
		this.resultMsg = resultMsg;
	}
	public GmRespDefault(int protocolId,byte result, String resultMsg) {
		super(protocolId);
		this.result = result;
		this.resultMsg = resultMsg;
	}
	@Override
	public void body() {

	}

}
