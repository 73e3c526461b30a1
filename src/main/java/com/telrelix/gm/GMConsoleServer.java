/*
 * Runs a single shared TCP console on Apache MINA. startUp first registers the given console
 * manager and logger and starts the manager. It then builds an acceptor whose chain decodes frames
 * into requests, applies an IP filter, and passes each request to a chained handler. The decoder,
 * the requests and the handler all read the registered manager through getInstance().getGmMgr(),
 * so the manager must be registered before any connection arrives. shutDown needs startUp to have
 * run, because it uses both the manager and the acceptor.
 */
package com.telrelix.gm;

import com.telrelix.gm.console.GMAbstractConsoleManager;
import com.telrelix.gm.console.GMDefaultConsoleManager;
import com.telrelix.gm.console.GmConfig;
import com.telrelix.gm.console.GmIoCommand;
import com.telrelix.gm.console.filter.codec.CodecFactory;
import com.telrelix.gm.console.filter.cond.FilterBlackIp;
import com.telrelix.gm.log.GmGameLog;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.handler.chain.ChainedIoHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;

public class GMConsoleServer {
	private static GMConsoleServer instance = new GMConsoleServer();
	NioSocketAcceptor acceptor = null;
	private GMAbstractConsoleManager gmMgr = null;

	private GMConsoleServer() {

	}

	public static GMConsoleServer getInstance() {
		return instance;
	}

	/**
	 * If bind throws, the error is logged and the method returns without the success message, but
	 * the manager has already been registered and started.
	 */
	public void startUp(GMAbstractConsoleManager registerGmMgr, Logger logger) {
		try {
			this.registerGmManager(registerGmMgr);
			GmGameLog.registerLogger(logger);
			gmMgr.startUp();
			acceptor = new NioSocketAcceptor();
			acceptor.setReuseAddress(true);
			acceptor.getFilterChain().addLast("codec",
					new ProtocolCodecFilter(new CodecFactory()));
			acceptor.getFilterChain().addLast("ipfilter", new FilterBlackIp());
			ChainedIoHandler handler = new ChainedIoHandler();
			handler.getChain().addFirst("gmcmd", new GmIoCommand());
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress(GmConfig.GM_PORT));
			// The manager is added as a listener only after a successful bind.
			acceptor.addListener(gmMgr);
		} catch (IOException e) {
			GmGameLog.error(e);
			return;
		}
		GmGameLog.info(">>>>>>>>      GM CONSOLE SERVER[" + GmConfig.GM_PORT
				+ "] START SUCCESSFUL      <<<<<<<<<");
	}

	public void shutDown() {
		this.gmMgr.shutDown();
		acceptor.dispose();
	}

	/**
	 * Uses the default manager, whose createRequest returns null for every protocol id, so the
	 * decoder skips each incoming frame.
	 */
	public static void main(String[] args) {
		instance.startUp(new GMDefaultConsoleManager(), null);
	}

	/**
	 * @return the gmMgr
	 */
	public GMAbstractConsoleManager getGmMgr() {
		return gmMgr;
	}

	/**
	 * @param gmMgr
	 *            the gmMgr to set
	 */
	public void registerGmManager(GMAbstractConsoleManager gmMgr) {
		this.gmMgr = gmMgr;
	}

}
