/*
 * Runs GMConsoleServer end to end over loopback sockets. Before each test, the singleton is
 * started with a TestManager on a freshly found free port and an empty login list. Tests send
 * hand-built frames and decode the replies. TestManager and its handles record calls into
 * thread-safe lists and queues, which the tests check for startup order, logging, dispatch order,
 * reassembly of split frames, IP filtering and shutdown.
 */
package com.telrelix.gm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrelix.gm.console.GMAbstractConsoleManager;
import com.telrelix.gm.console.GmAbstractHandle;
import com.telrelix.gm.console.GmClientUser;
import com.telrelix.gm.console.GmConfig;
import com.telrelix.gm.console.filter.GmIoBuffer;
import com.telrelix.gm.console.filter.codec.GmAbstractRequest;
import com.telrelix.gm.console.filter.codec.GmRespDefault;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;

public class GMConsoleServerTest {
	private static final int KNOWN = 7;

	private final List<String> calls = new CopyOnWriteArrayList<>();
	private final List<String> asked = new CopyOnWriteArrayList<>();
	private final BlockingQueue<Integer> created = new LinkedBlockingQueue<>();
	private final BlockingQueue<GmAbstractRequest> answered = new LinkedBlockingQueue<>();
	private final BlockingQueue<GmClientUser> logouts = new LinkedBlockingQueue<>();
	private boolean running;

	@Before
	public void startServer() throws IOException {
		// Binding port 0 lets the OS pick a free port. The socket is closed again so the server
		// can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			GmConfig.GM_PORT = free.getLocalPort();
		}
		// GmConfig fields are static, so the list is reset to keep one test's IP list from leaking
		// into the next.
		GmConfig.LOGIN_IPS = new String[0];
		GMConsoleServer.getInstance().startUp(new TestManager(), null);
		running = true;
	}

	@After
	public void stopServer() {
		if (running) {
			GMConsoleServer.getInstance().shutDown();
		}
	}

	@Test
	public void startUpRunsInitThenRegisterHandlesAndListens() throws IOException {
		assertEquals(Arrays.asList("init", "registerHandles"), calls);
		try (Socket socket = connect()) {
			assertTrue(socket.isConnected());
		}
	}

	@Test
	public void startLineGoesThroughTheLoggerHandedToStartUpOnceThePortIsBound() throws IOException {
		List<String> lines = new CopyOnWriteArrayList<>();
		// The proxy Logger records "method firstArg" for every call. It answers true to boolean
		// methods such as isInfoEnabled so that log calls are not skipped.
		Logger logger = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Logger.class },
				(proxy, method, args) -> {
					lines.add(method.getName() + " " + (args == null ? "" : args[0]));
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		GMConsoleServer.getInstance().shutDown();
		// Holding the port makes this startUp fail to bind, and the test expects no success line
		// from that attempt.
		try (ServerSocket taken = new ServerSocket(GmConfig.GM_PORT, 1, InetAddress.getLoopbackAddress())) {
			GMConsoleServer.getInstance().startUp(new TestManager(), logger);
			GMConsoleServer.getInstance().shutDown();
		}
		assertTrue(lines.toString(), lines.stream().noneMatch(line -> line.contains("START SUCCESSFUL")));
		GMConsoleServer.getInstance().startUp(new TestManager(), logger);
		assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.startsWith("info ")
				&& line.contains("GM CONSOLE SERVER[" + GmConfig.GM_PORT + "] START SUCCESSFUL")));
	}

	@Test
	public void knownRequestsGoToTheHandlesInOrderAndUnknownOnesAreDropped() throws Exception {
		try (Socket socket = connect()) {
			// Protocol 99 makes createRequest return null. Waiting on created ensures that frame
			// was read before the known ones are sent.
			socket.getOutputStream().write(frame(99, "lost"));
			assertEquals(Integer.valueOf(99), created.poll(5, TimeUnit.SECONDS));
			socket.getOutputStream().write(frame(KNOWN, "查询 player"));
			assertEquals(KNOWN + " 0 收到:查询 player", readAnswer(socket));
			socket.getOutputStream().write(frame(KNOWN, "again"));
			assertEquals(KNOWN + " 0 收到:again", readAnswer(socket));
		}
		// Only handles first and second are asked, because second returns true; later is never
		// reached.
		assertEquals(Arrays.asList("first", "second", "first", "second"), asked);
	}

	@Test
	public void requestsCarryTheirConnectionsUserWhoIsLoggedOutOnClose() throws Exception {
		try (Socket socket = connect()) {
			// Both frames go out in one write, so the server must split them itself.
			ByteBuffer twoFrames = ByteBuffer.allocate(64).put(frame(KNOWN, "one")).put(frame(KNOWN, "two"));
			socket.getOutputStream().write(twoFrames.array(), 0, twoFrames.position());
			assertEquals(KNOWN + " 0 收到:one", readAnswer(socket));
			assertEquals(KNOWN + " 0 收到:two", readAnswer(socket));
		}
		// poll needs no timeout here, because both answers were read before the socket closed.
		GmClientUser user = answered.poll().getGmClientUser();
		assertNotNull(user);
		assertSame(user, answered.poll().getGmClientUser());
		// Logout happens asynchronously after the close, so the test waits for it.
		assertSame(user, logouts.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void framesArrivingInPiecesAreHandledOnceWhole() throws Exception {
		try (Socket socket = connect()) {
			byte[] bad = frame(KNOWN, "bad");
			// Byte 9 is the low byte of the string-length field. Setting it to 100 claims 100
			// bytes inside a 13-byte frame, and the test expects this frame never to reach a
			// handle.
			bad[9] = 100;
			byte[] one = frame(KNOWN, "one");
			byte[] split = frame(KNOWN, "split");
			// The first chunk holds the unknown frame, the bad frame, and only the first 2 bytes
			// of the length field of "one".
			ByteBuffer first = ByteBuffer.allocate(64).put(frame(99, "lost")).put(bad).put(one, 0, 2);
			// The second chunk finishes "one" and stops one byte short of the end of split's
			// header.
			ByteBuffer second = ByteBuffer.allocate(64).put(one, 2, one.length - 2).put(split, 0, 9);
			OutputStream out = socket.getOutputStream();
			out.write(first.array(), 0, first.position());
			out.flush();
			// The pauses give the server a chance to read each chunk separately instead of all at
			// once.
			Thread.sleep(100);
			out.write(second.array(), 0, second.position());
			out.flush();
			Thread.sleep(100);
			out.write(split, 9, split.length - 9);
			assertEquals(KNOWN + " 0 收到:one", readAnswer(socket));
			assertEquals(KNOWN + " 0 收到:split", readAnswer(socket));
		}
		assertEquals(Arrays.asList("first", "second", "first", "second"), asked);
	}

	@Test
	public void loginIpsRefuseOtherAddressesAndLetTheirEntriesThrough() throws IOException {
		// The test expects these lists to admit loopback: a padded address, an address written
		// with a leading slash, and a prefix (with an empty entry).
		String[][] allowed = { { " 127.0.0.1 " }, { "192.0.2.1", "/127.0.0.1" }, { "", "127.0.0." } };
		try (Socket socket = connect()) {
			GmConfig.LOGIN_IPS = new String[] { "192.0.2.1" };
			socket.getOutputStream().write(frame(KNOWN, "hello"));
			assertEquals("1 1 此IP[/127.0.0.1:" + socket.getLocalPort() + "]非法", readAnswer(socket));
			// A refused request must never reach any handle.
			assertTrue(asked.isEmpty());
			for (String[] loginIps : allowed) {
				GmConfig.LOGIN_IPS = loginIps;
				socket.getOutputStream().write(frame(KNOWN, "hi"));
				assertEquals(Arrays.toString(loginIps), KNOWN + " 0 收到:hi", readAnswer(socket));
			}
		}
	}

	@Test
	public void shutDownStopsTheManagerAndFreesThePort() throws IOException {
		GMConsoleServer.getInstance().shutDown();
		running = false;
		assertTrue(calls.contains("stop"));
		// After shutdown, a connection attempt must be refused, not just left unanswered.
		try (Socket socket = connect()) {
			fail("port still takes connections");
		} catch (ConnectException expected) {
		}
	}

	private static Socket connect() throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), GmConfig.GM_PORT);
		// With a 5-second read timeout, a missing answer fails the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	/**
	 * Frame layout: total length (counting its own 4 bytes), protocol id, 2-byte string length,
	 * then UTF-8 text. For example, "hi" gives a 12-byte frame whose first int is 12.
	 */
	private static byte[] frame(int protocolId, String text) {
		byte[] bytes = text.getBytes(UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(10 + bytes.length);
		frame.putInt(frame.capacity()).putInt(protocolId).putShort((short) bytes.length).put(bytes);
		return frame.array();
	}

	/** One answer frame as "protocolId result message", its length checked. */
	private static String readAnswer(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length = in.readInt();
		int protocolId = in.readInt();
		byte result = in.readByte();
		byte[] message = new byte[in.readUnsignedShort()];
		in.readFully(message);
		// A reply header is 4+4+1+2 = 11 bytes, so the length must equal 11 plus the message
		// bytes.
		assertEquals(11 + message.length, length);
		return protocolId + " " + result + " " + new String(message, UTF_8);
	}

	/**
	 * A request whose body is one length-prefixed string, read after the server has consumed the
	 * header.
	 */
	static class TestRequest extends GmAbstractRequest {
		String text;

		TestRequest(int protocolId, IoSession session) {
			super(protocolId, session);
		}

		@Override
		public void body(GmIoBuffer in) {
			text = in.getString();
		}
	}

	/**
	 * Each handle records its name when asked. Returning true signals that the request was
	 * handled, and answering handles reply with "收到:" plus the text.
	 */
	class TestHandle extends GmAbstractHandle {
		private final String name;
		private final boolean answers;

		TestHandle(String name, boolean answers) {
			this.name = name;
			this.answers = answers;
		}

		@Override
		public boolean execute(GmAbstractRequest request, IoSession session) {
			asked.add(name);
			if (answers) {
				// The request is kept so a test can check which GmClientUser it carried.
				answered.add(request);
				GMConsoleServer.getInstance().getGmMgr().sendMessageToClinet(session,
						new GmRespDefault(request.getProtocolId(), (byte) 0, "收到:" + ((TestRequest) request).text));
			}
			return answers;
		}
	}

	/**
	 * Records its lifecycle calls and registers three handles in a fixed order: first declines,
	 * while second and later answer.
	 */
	class TestManager extends GMAbstractConsoleManager {
		@Override
		public void init() {
			calls.add("init");
		}

		@Override
		public void registerHandles() {
			calls.add("registerHandles");
			getHandles().add(new TestHandle("first", false));
			getHandles().add(new TestHandle("second", true));
			getHandles().add(new TestHandle("later", true));
		}

		@Override
		public void stop() {
			calls.add("stop");
		}

		@Override
		public GmAbstractRequest createRequest(int proId, IoSession session) {
			created.add(proId);
			// Only protocol KNOWN yields a request; any other id gives null, and tests expect that
			// frame to be dropped.
			return proId == KNOWN ? new TestRequest(proId, session) : null;
		}

		@Override
		public void logout(GmClientUser pClientU) {
			// Queued so a test can wait for logout, which arrives after the connection closes.
			logouts.add(pClientU);
		}
	}
}
