/*
 * Holds an int together with its variable-length byte form and keeps value, bytes and length in
 * step. setValue re-encodes the bytes, and the stream constructor decodes a value and then
 * rebuilds its bytes. At most four 7-bit groups are kept, since both working arrays hold four
 * entries.
 */
package com.dalvevo.core.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Variable length integer: 7 bits per byte, most significant group first,
 * high bit set on every byte but the last.
 */
public class VarInt {
    private int value;
    private byte[] bytes;
    private int length;

    public VarInt(int value) {
        setValue(value);
    }

    public VarInt(InputStream is) throws IOException {
        readFrom(is);
    }

    private void readFrom(InputStream is) throws IOException {
        int read;
        // Groups are collected most significant first until a byte without the high bit arrives;
        // at most four are kept.
        int[] byteValues = new int[4];
        length = 0;
        value = 0;
        while (true) {
            read = is.read();
            if (length >= 4)
                break;
            ++length;
            boolean hasnext = (read & 0x80) > 0;
            if(hasnext)
                byteValues[length - 1] = read & 0x7f;
            else {
                byteValues[length - 1] = read & 0x7f;
                break;
            }
        }
        // The first group's shift is 7 times (length - 1), and each later group shifts 7 less;
        // bytes 0x81 0x00 give (1 << 7) + 0 = 128.
        int shift = 0;
        for (int i = 1; i < length; ++i) {
            shift += 7;
        }
        bytes = new byte[length];
        for(int i = 0; i < length; ++i) {
            // The stored bytes are rebuilt with the high bit set on all but the last.
            bytes[i] = (byte)(i < length - 1 ? byteValues[i] | 0x80 : byteValues[i]);
            value += byteValues[i] << shift;
            shift -= 7;
        }
    }

    private void encode() {
        // Zero has no 7-bit groups, so it is written as a single 0 byte.
        if(value == 0) {
            bytes = new byte[1];
            bytes[0] = 0;
            length = 1;
            return;
        }
        length = 0;
        int[] byteValues = new int[4];
        int v = value;
        // Collects groups least significant first. The flag loop marks all groups but the lowest,
        // and the copy reverses their order. Example: 300 gives groups 44 and 2, flagged to 44 and
        // 0x82, and is emitted as 0x82 0x2C.
        while (length < 4 && v > 0) {
            byteValues[length] = v & 0x7f;
            ++length;
            v >>= 7;
        }
        for(int i = 1; i < length; ++i) {
            byteValues[i] |= 0x80;
        }
        bytes = new byte[length];
        for(int i = 0; i < length; ++i)
            bytes[i] = (byte)byteValues[length - i - 1];
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        encode();
    }

    @Override
    public String toString() {
        // For 300 this gives "82 2C  (300)", with two spaces because the hex string ends in a
        // space.
        return ByteUtils.toHexString(bytes) + " (" + value + ")";
    }
}
