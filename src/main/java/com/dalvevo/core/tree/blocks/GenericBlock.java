package com.dalvevo.core.tree.blocks;

/**
 * Block of unknown layout, kept as its raw payload. Its type is 0.
 */
public class GenericBlock extends Block {
	private Payload data;

	public GenericBlock(long id, long parent, Payload data) {
		super(id, parent, 0, data.size);
		this.data = data;
	}
}
