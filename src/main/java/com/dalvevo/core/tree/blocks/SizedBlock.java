/*
 * Holds page settings decoded from a four-byte payload: page size, page-size exponent, max pages
 * and max bytes. decode expands the exponent to a byte count and init turns that count back into
 * an exponent. Only powers of two from 2 to 32 survive that round trip, and getSize reports 1 for
 * any other count. Blocks order by id, then type, then page size, then exponent.
 */
package com.dalvevo.core.tree.blocks;

import com.dalvevo.core.tree.Node;
import com.dalvevo.core.util.VarInt;

public class SizedBlock  extends Block {
	//store the size exponent instead of raw size
	private int pageSize;
	private int pageSizeExponent;
	private int maxPages;
	private int maxBytes;

	public SizedBlock() {
		// The defaults give page size 4 and 4-byte pages, so the exponent is 2 and getSize returns
		// 4.
		this(0, 0, 4, 4, 24, 8);
	}

	public SizedBlock(long id, long parent, int pageSize, int pageSizeBytes, int maxPages, int maxBytes) {
		super(id, parent, 88, new VarInt(4));
		init(pageSize, pageSizeBytes, maxPages, maxBytes);
	}

	/**
	 * Maps a power of two from 2 to 32 to its exponent; any other size, including 1 and 64, maps
	 * to 0.
	 */
	private int exponentOf(int size) {
		switch (size) {
			case 2: return 1;
			case 4: return 2;
			case 8: return 3;
			case 16: return 4;
			case 32: return 5;
			default: return 0;
		}
	}

    /**
     * Bytes are read as signed Java bytes, so stored values over 127 arrive negative. Example: an
     * exponent byte of 3 gives 8 bytes, which init maps back to exponent 3.
     */
    public static Block decode(long id, long parent, Payload data) {
        if(data.size.getValue() != 4)
            return new GenericBlock(id, parent, data);
        byte pageSize = data.bytes[0];
        byte pageSizeExpo = data.bytes[1];
        byte maxPages = data.bytes[2];
        byte maxBytes = data.bytes[3];
        int pageSizeBytes = (int)Math.pow(2, pageSizeExpo);
        return new SizedBlock(id, parent, pageSize, pageSizeBytes, maxPages, maxBytes);
    }

        public int getSize() {
		return (int)Math.pow(2, pageSizeExponent);
	}

	/**
	 * Orders by id ascending, then by type with the larger type first, then places any
	 * non-SizedBlock before this one, then by page size and exponent ascending; maxPages and
	 * maxBytes never affect the order.
	 */
	public int compareKey(Node other) {
		if(id != other.getId()) {
			if(id < other.getId())
				return -1;
			else
				return 1;
		}
		else if(type.getValue() != other.getType()) {
			if(type.getValue() < other.getType())
				return 1;
			else
				return -1;
		}
		if(!(other instanceof SizedBlock))
			return 1;
		SizedBlock otherBlk = (SizedBlock)other;
		if(pageSize != otherBlk.pageSize) {
			if (pageSize < otherBlk.pageSize)
				return -1;
			else
				return 1;
		}
		if(pageSizeExponent != otherBlk.pageSizeExponent) {
			if(pageSizeExponent < otherBlk.pageSizeExponent)
				return -1;
			else
				return 1;
		}
		return 0;
	}
	
	public void init(int pageSize, int pageSizeBytes, int maxPages, int maxBytes) {
		this.pageSize = pageSize;
		this.pageSizeExponent = exponentOf(pageSizeBytes);
		this.maxPages = maxPages;
		this.maxBytes = maxBytes;
	}
	@Override
	public int compareTo(Object arg0) {
		return compareKey((Node)arg0);
	}

	@Override
	public String toString() {
		// With the defaults this appends "4/4": the page size, then the byte size computed from
		// the exponent.
		return super.toString() + " " + pageSize + "/" + getSize();
	}
}
