/*
 * Holds the MINA session that a console user is bound to; the manager creates one per connection.
 */
package com.telrelix.gm.console;

import org.apache.mina.core.session.IoSession;

public class GmClientUser {
	private IoSession session;

	public GmClientUser(IoSession session) {
		this.session = session;
	}

	public IoSession getSession() {
		return session;
	}
}
