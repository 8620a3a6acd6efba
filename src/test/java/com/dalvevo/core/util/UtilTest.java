/*
 * Tests VarInt and ByteUtils. VarInt writes a number as 7-bit groups, high group first, with the
 * top bit set on every byte but the last. ByteUtils does big-endian readInt, hex formatting and
 * bounded region comparison.
 */
package com.dalvevo.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.Test;

public class UtilTest {

	private static ByteArrayInputStream in(int... b) {
		byte[] a = new byte[b.length];
		for(int i = 0; i < b.length; ++i)
			a[i] = (byte)b[i];
		return new ByteArrayInputStream(a);
	}

	@Test
	public void varIntEncodesAndReads() throws IOException {
		// 300 = 2*128 + 44: the high group 2 with the continuation bit is 0x82, and the last group
		// 44 is 0x2C.
		assertEquals("82 2C  (300)", new VarInt(300).toString());
		assertEquals("82 2C  (300)", new VarInt(in(0x82, 0x2C)).toString());
	}

	@Test
	public void byteUtilsReadIntHexAndRegion() {
		// Big-endian: 1*256 + 2 = 258.
		assertEquals(258, ByteUtils.readInt(new byte[] {1, 2}, 0, 2));
		assertEquals("AB 05 FF ", ByteUtils.toHexString(new byte[] {(byte)0xAB, 5, -1}));
		assertTrue(ByteUtils.regionEquals(new byte[] {1, 2, 3}, new byte[] {9, 2, 3}, 1, 2));
	}

	@Test
	public void varIntEncodeEdges() {
		assertEquals("00  (0)", new VarInt(0).toString());
		// only the low 28 bits are encoded
		assertEquals("80 80 80 05 ", new VarInt((1 << 28) | 5).toString().split(" \\(")[0]);
	}

	@Test
	public void varIntReadStopsAtLastGroup() throws IOException {
		// 0x81 0x80 0x00 gives 1*128*128 + 0 + 0 = 16384; 0x00 has no top bit, so reading stops
		// and 0x09 is left unread.
		ByteArrayInputStream s = in(0x81, 0x80, 0x00, 0x09);
		assertEquals(16384, new VarInt(s).getValue());
		assertEquals(9, s.read());
	}

	@Test
	public void readIntHonoursStartAndUnsignedBytes() {
		// 0xFF counts as 255, not -1: 255*256 + 1 = 0xFF01.
		assertEquals(0xFF01, ByteUtils.readInt(new byte[] {9, (byte)0xFF, 1, 9}, 1, 2));
	}

	@Test
	public void regionEqualsBounds() {
		byte[] a = {1, 2, 3};
		assertFalse(ByteUtils.regionEquals(a, new byte[] {1, 2, 4}, 0, 3));
		assertFalse(ByteUtils.regionEquals(new byte[] {1, 2}, a, 0, 3));
		assertFalse(ByteUtils.regionEquals(a, new byte[] {1, 2}, 0, 3));
		// A zero-length region is equal even when it starts past the end of both arrays.
		assertTrue(ByteUtils.regionEquals(a, new byte[0], 5, 0));
	}
}
