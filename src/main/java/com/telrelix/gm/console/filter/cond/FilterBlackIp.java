/*
 * Screens each incoming MINA message by the sender's address. Allowed messages go on down the
 * chain. Blocked ones get a failure response (result 1, naming the address) and are not forwarded.
 * Addresses starting "/10.80." pass, as do all addresses when GmConfig.LOGIN_IPS is empty.
 * Otherwise the host must match an entry in that list.
 */
package com.telrelix.gm.console.filter.cond;

import com.telrelix.gm.GMConsoleServer;
import com.telrelix.gm.console.GmConfig;
import com.telrelix.gm.console.filter.codec.GmRespDefault;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class FilterBlackIp extends IoFilterAdapter {
	@Override
	public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session, Object message)
			throws Exception {
		if(!isBlack(session)) {
			nextFilter.messageReceived(session, message);
		}else {
			illegal(session);
		}
		
	}
	
	private void illegal(IoSession session) {
		GmRespDefault resp = new GmRespDefault(1);
		resp.setResult((byte)1);
		resp.setResultMsg("此IP["+session.getRemoteAddress()+"]非法");
		
		GMConsoleServer.getInstance().getGmMgr().sendMessageToClinet(session,resp);
	}
	
	private boolean isBlack(IoSession session) {
		String ip = session.getRemoteAddress().toString();
		System.out.println("isBlack:"+ip);
		
		if(ip.startsWith("/10.80.")) return false;
		
		// An empty allow list admits every address.
		if(GmConfig.LOGIN_IPS.length==0) return false;
		
		String host = hostOf(session.getRemoteAddress());
		for(String allow_ip :GmConfig.LOGIN_IPS) {
			if(allow_ip == null) continue;
			String allow = allow_ip.trim();
			// A leading slash is stripped so entries can match the bare host from hostOf.
			if(allow.startsWith("/")) allow = allow.substring(1);
			if(allow.isEmpty()) continue;
			if(host.equals(allow)) return false;
			if(allow.endsWith(".") && host.startsWith(allow)) return false;
		}
		return true;
	}
	
	private static String hostOf(SocketAddress address) {
		if(address instanceof InetSocketAddress) {
			InetSocketAddress inet = (InetSocketAddress) address;
			if(inet.getAddress() != null) return inet.getAddress().getHostAddress();
			// Unresolved addresses have no InetAddress, so the host string is used.
			return inet.getHostString();
		}
		String s = String.valueOf(address);
		if(s.startsWith("/")) s = s.substring(1);
		int colon = s.lastIndexOf(':');
		return colon > 0 ? s.substring(0, colon) : s;
	}
}
