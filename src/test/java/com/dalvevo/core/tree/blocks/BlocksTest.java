/*
 * Exercises the block layer: Payload reads a length byte and then that many bytes from a stream.
 * SizedBlock.decode turns a payload into a SizedBlock or falls back to a GenericBlock, and
 * compareTo and compareKey order blocks. Results are checked through toString, so a change to its
 * format breaks these tests.
 */
package com.dalvevo.core.tree.blocks;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class BlocksTest {

	/**
	 * Each int is narrowed to a byte, so values above 127 can be written as they read; the first
	 * one is the length that Payload reads.
	 */
	private static Payload payload(int... b) throws IOException {
		byte[] a = new byte[b.length];
		for(int i = 0; i < b.length; ++i)
			a[i] = (byte)b[i];
		return new Payload(new ByteArrayInputStream(a));
	}

	@Test
	public void decodesSizedBlock() throws IOException {
		Block b = SizedBlock.decode(1, 0, payload(4, 4, 3, 24, 8));
		assertEquals("SizedBlock 1 parent=0 type=88 size=4 4/8", b.toString());
	}

	@Test
	public void otherPayloadLengthGivesGenericBlock() throws IOException {
		// Three content bytes instead of four, so decode returns a GenericBlock with type 0 and
		// size 3.
		Block b = SizedBlock.decode(1, 0, payload(3, 4, 3, 24));
		assertTrue(b instanceof GenericBlock);
		assertEquals("GenericBlock 1 parent=0 type=0 size=3", b.toString());
	}

	@Test
	public void sortsByCompareKey() {
		Block s2 = new SizedBlock(2, 0, 4, 8, 24, 8), s1 = new SizedBlock(1, 0, 4, 8, 24, 8);
		Block n1 = new NamedBlock(1, 0, "a");
		List<Block> l = Arrays.asList(s2, n1, s1);
		// A null comparator sorts by compareTo: both id-1 blocks come before id 2, and the sized
		// one comes before the named one.
		l.sort(null);
		assertEquals(Arrays.asList(s1, n1, s2), l);
		assertTrue(n1.compareTo(s1) > 0);
	}

	@Test
	public void namedBlockSizeIsUtf8Length() {
		// The accented letter takes two bytes in UTF-8, so five characters give size 6.
		assertEquals("NamedBlock 5 parent=1 type=3 size=6 h\u00e9llo",
				new NamedBlock(5, 1, "h\u00e9llo").toString());
	}

	@Test
	public void payloadReadsExactlyItsSize() throws IOException {
		// Length 2: two bytes are consumed and the 9 stays in the stream.
		ByteArrayInputStream s = new ByteArrayInputStream(new byte[] {2, 7, 7, 9});
		assertArrayEquals(new byte[] {7, 7}, new Payload(s).bytes);
		assertEquals(9, s.read());
		try {
			// A length of 4 with only two bytes after it ends the stream early.
			payload(4, 1, 2);
			fail();
		} catch(EOFException expected) {
		}
	}

	@Test
	public void sizeExponentMapping() throws IOException {
		assertEquals(32, ((SizedBlock)SizedBlock.decode(1, 0, payload(4, 4, 5, 0, 0))).getSize());
		assertEquals(1, ((SizedBlock)SizedBlock.decode(1, 0, payload(4, 4, 6, 0, 0))).getSize());
	}

	@Test
	public void compareKeyTieBreaks() {
		SizedBlock a = new SizedBlock(1, 0, 4, 8, 24, 8);
		assertEquals(-1, a.compareKey(new SizedBlock(1, 0, 5, 8, 24, 8)));
		assertEquals(1, a.compareKey(new SizedBlock(1, 0, 4, 4, 24, 8)));
		assertEquals(0, a.compareKey(new SizedBlock(1, 0, 4, 8, 1, 1)));
		assertEquals(1, a.compareKey(new StringBlock(1, 0, 88, "x")));
	}
}
