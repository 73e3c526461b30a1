/*
 * Base for decoded requests. The constructor stores the protocol id, the session and the client
 * user that the registered manager maps to the session id, so a manager must be registered before
 * any request is built. decode hands the buffer to the subclass body, which reads the payload that
 * follows the type int.
 */
package com.telrelix.gm.console.filter.codec;

import com.telrelix.gm.GMConsoleServer;
import com.telrelix.gm.console.GmClientUser;
import com.telrelix.gm.console.filter.GmIoBuffer;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public abstract class GmAbstractRequest {
	public static Map<Integer, GmAbstractRequest> registers = new HashMap<>();
	protected int protocolId;
	protected IoSession session;
	protected GmClientUser gmClientUser;
	public GmAbstractRequest(int protocolId, IoSession session) {
		this.protocolId = protocolId;
		this.session = session;
		this.gmClientUser = GMConsoleServer.getInstance().getGmMgr().getGmClientUser(session.getId());
	}

	public void decode(GmIoBuffer in) {
		body(in);
	}

	public abstract void body(GmIoBuffer in);

	public IoSession getSession() {
		return session;
	}

	public int getProtocolId() {
		return protocolId;
	}

	public GmClientUser getGmClientUser() {
		return gmClientUser;
	}

}
