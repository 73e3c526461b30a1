/*
 * Manager with no behaviour: every hook is empty and createRequest always returns null, so
 * RequestDecoder skips each frame by its declared length.
 */
package com.telrelix.gm.console;

import com.telrelix.gm.console.filter.codec.GmAbstractRequest;

import org.apache.mina.core.session.IoSession;

public class GMDefaultConsoleManager extends GMAbstractConsoleManager {

	@Override
	public void registerHandles() {
	}

	@Override
	public void init() {
	}

	@Override
	public void stop() {
	}

	@Override
	public GmAbstractRequest createRequest(int proId, IoSession session) {
		return null;
	}

	@Override
	public void logout(GmClientUser pClientU) {
	}

}
