/*
 * A dispatch step. Returning true from execute marks the request handled and stops GmIoCommand's
 * loop.
 */
package com.telrelix.gm.console;

import com.telrelix.gm.console.filter.codec.GmAbstractRequest;

import org.apache.mina.core.session.IoSession;

public abstract class GmAbstractHandle {

	public abstract boolean execute(GmAbstractRequest request, IoSession session);

}
