/*
 * Stand-in for the MIDI file library's track (com.b.a.b_2): the channel events of one MTrk chunk,
 * in file order.
 */
package com.b.a;

import com.b.a.a.d;

import java.util.ArrayList;

public class b_2 {
	private final ArrayList<d> events;

	b_2(ArrayList<d> events) {
		this.events = events;
	}

	/**
	 * Events in order of their ticks.
	 */
	public ArrayList<d> a() {
		return events;
	}
}
