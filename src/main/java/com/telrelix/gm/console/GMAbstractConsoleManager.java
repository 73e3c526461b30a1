/*
 * Base class for a console manager that MINA notifies about sessions. It keeps one GmClientUser
 * per session id: the user is created in sessionCreated and removed in sessionDestroyed, which
 * then hands it to the subclass's logout. startUp runs the subclass's init and then
 * registerHandles, which fills the shared handle list. Subclasses also build requests from a
 * protocol id. Responses are written straight to their session.
 */
package com.telrelix.gm.console;

import com.telrelix.gm.console.filter.codec.GmAbstractRequest;
import com.telrelix.gm.console.filter.codec.GmAbstractResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public abstract class GMAbstractConsoleManager implements IoServiceListener {
	/**
	 * Handles are kept in the order they are added. Callers register handles by adding to the list
	 * that getHandles returns.
	 */
	private List<GmAbstractHandle> handles = new ArrayList<>();
	/**
	 * Keyed by MINA session id. ConcurrentHashMap lets session callbacks and lookups run on
	 * different threads.
	 */
	private Map<Long, GmClientUser> gmClientUsers = new ConcurrentHashMap<>();

	public abstract void registerHandles();

	public abstract void init();

	public abstract void stop();

	public abstract GmAbstractRequest createRequest(int proId, IoSession session);

	public abstract void logout(GmClientUser pClientU);

	public void startUp() {
		// init runs before registerHandles, so handle setup can rely on whatever init prepared.
		init();
		registerHandles();
	}

	public void shutDown() {
		stop();
	}

	public List<GmAbstractHandle> getHandles() {
		return handles;
	}

	public GmClientUser getGmClientUser(long sessionId) {
		return gmClientUsers.get(sessionId);
	}

	public void sendMessageToClinet(IoSession session, GmAbstractResponse response) {
		session.write(response);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		gmClientUsers.put(session.getId(), new GmClientUser(session));
	}

	@Override
	public void sessionDestroyed(IoSession session) throws Exception {
		// remove returns null for a session that was never added or was already removed, so logout
		// runs at most once per session.
		GmClientUser pClientU = gmClientUsers.remove(session.getId());
		if (pClientU != null) {
			logout(pClientU);
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
	}

	@Override
	public void serviceActivated(IoService service) throws Exception {
	}

	@Override
	public void serviceIdle(IoService service, IdleStatus idleStatus) throws Exception {
	}

	@Override
	public void serviceDeactivated(IoService service) throws Exception {
	}
}
