/*
 * Static helpers that read big-endian integers from byte arrays, format bytes as hex and compare
 * byte ranges.
 */
package com.dalvevo.core.util;

public class ByteUtils {
	public static int readInt(byte[] data, int start, int length) {
		int r = 0;
		int shift = 0;
		for(int i = start + length - 1; i >= start; --i) {
			// Each byte is masked to 0 to 255 and the last byte is the lowest; {0x01, 0x02} gives
			// 258. Only up to four bytes fit an int.
			r += (data[i] & 0xff) << shift;
			shift += 8;
		}
		return r;
	}

	public static String toHex(byte x) {
		String alphabet = "0123456789ABCDEF";
		String high = ""+alphabet.charAt((x & 0xf0) >> 4);
		String low = ""+alphabet.charAt(x & 0x0f);
		return high+low;
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
        for(int i=0; i<b.length; i++) {
        	sb.append(toHex(b[i]));
        	sb.append(" ");
        }
        // Each byte is followed by a space, including the last, so {0x0A, 0xFF} gives "0A FF ".
        return sb.toString();
	}

	public static boolean regionEquals(byte[] subPrefix, byte[] buffer, int i, int subPrefixLength) {
		// Compares the same index range, i to i+length-1, in both arrays; if either array ends
		// early the result is false.
		for(int c = i; c < i + subPrefixLength; ++c) {
			if(c >= subPrefix.length)
				return false;
			if(c >= buffer.length)
				return false;
			if(subPrefix[c] != buffer[c])
				return false;
		}
		return true;
	}
}
