package com.dalvevo.core.tree.blocks;

import java.nio.charset.StandardCharsets;

import com.dalvevo.core.util.VarInt;

/**
 * Block holding a string. Its size is the length of the value in UTF-8 bytes.
 */
public class StringBlock extends Block {
	private String value;

	public StringBlock(long id, long parent, int type, String value) {
		super(id, parent, type, new VarInt(value.getBytes(StandardCharsets.UTF_8).length));
		this.value = value;
	}

	@Override
	public String toString() {
		return super.toString() + " " + value;
	}
}
