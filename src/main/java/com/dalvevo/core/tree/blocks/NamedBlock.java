/*
 * A StringBlock built from an id, a parent and a name, always passing 3 as its third constructor
 * argument.
 */
package com.dalvevo.core.tree.blocks;

public class NamedBlock extends StringBlock {

	public NamedBlock(long id, long parent, String name) {
		super(id, parent, 3, name);
	}

}
