/*
 * Reads and writes ints, bytes and length-prefixed UTF-8 strings on a MINA buffer, which is
 * big-endian by default. A string is an unsigned 16-bit byte count followed by that many bytes.
 */
package com.telrelix.gm.console.filter;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;

public class GmIoBuffer {
	private IoBuffer buffer;

	public GmIoBuffer(IoBuffer buffer) {
		this.buffer = buffer;
	}

	public int getInt() {
		return buffer.getInt();
	}

	public String getString() {
		byte[] bytes = new byte[buffer.getUnsignedShort()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void putInt(int value) {
		buffer.putInt(value);
	}

	public void putByte(byte value) {
		buffer.put(value);
	}

	public void putString(String value) {
		// A null string is written as a zero count with no bytes, so it reads back as an empty
		// string.
		byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		// Byte counts up to 65535 survive the round trip, because getString reads the count as
		// unsigned.
		buffer.putShort((short) bytes.length);
		buffer.put(bytes);
	}
}
