package com.dalvevo.core.tree.blocks;

import com.dalvevo.core.tree.Node;
import com.dalvevo.core.util.VarInt;

/**
 * Base of all blocks: id, parent id, type and the size of the payload in bytes.
 */
public abstract class Block implements Node, Comparable {
	protected long id;
	protected long parent;
	protected VarInt type;
	protected VarInt size;

	public Block(long id, long parent, int type, VarInt size) {
		this.id = id;
		this.parent = parent;
		this.type = new VarInt(type);
		this.size = size;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getType() {
		return type.getValue();
	}

	/**
	 * Orders by id ascending, then type descending, the same way as SizedBlock.compareKey.
	 */
	@Override
	public int compareTo(Object arg0) {
		Node other = (Node)arg0;
		if(id != other.getId())
			return Long.compare(id, other.getId());
		return Integer.compare(other.getType(), type.getValue());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + id + " parent=" + parent + " type=" + type.getValue()
				+ " size=" + size.getValue();
	}
}
