/*
 * Id and type of a tree entry; Block.compareTo orders nodes by both.
 */
package com.dalvevo.core.tree;

public interface Node {

	long getId();

	int getType();

}
