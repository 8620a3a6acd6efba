package com.dalvevo.core.tree.blocks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.dalvevo.core.util.VarInt;

/**
 * Raw block payload: a VarInt size followed by that many bytes. A stream that ends early
 * throws EOFException.
 */
public class Payload {
	public final VarInt size;
	public final byte[] bytes;

	public Payload(InputStream is) throws IOException {
		size = new VarInt(is);
		bytes = new byte[size.getValue()];
		new DataInputStream(is).readFully(bytes);
	}
}
