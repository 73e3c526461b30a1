/*
 * Passes each decoded request to the registered manager's handles in list order and stops at the
 * first one that returns true. If no handle accepts the request, it is dropped without any reply,
 * and next is never called.
 */
package com.telrelix.gm.console;

import com.telrelix.gm.GMConsoleServer;
import com.telrelix.gm.console.filter.codec.GmAbstractRequest;
import com.telrelix.gm.log.GmGameLog;

import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.chain.IoHandlerCommand;

public class GmIoCommand implements IoHandlerCommand {

	@Override
	public void execute(NextCommand next, IoSession session, Object message)
			throws Exception {
		try {
			GmGameLog.info("gm io command execute ...");
			GmAbstractRequest request = (GmAbstractRequest) message;
			List<GmAbstractHandle> handles = GMConsoleServer.getInstance()
					.getGmMgr().getHandles();
			for (GmAbstractHandle handle : handles) {
				if (handle.execute(request, session)) {
					return;
				}
			}
		} catch (Exception e) {
			// Exceptions are printed instead of passed on to MINA, including a ClassCastException
			// for a message that is not a GmAbstractRequest.
			e.printStackTrace();
		}
	}
}
