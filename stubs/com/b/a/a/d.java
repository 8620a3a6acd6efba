/*
 * Stand-in for the MIDI file library's event (com.b.a.a.d): one event of a track, at an absolute
 * time in ticks from the start of the track.
 */
package com.b.a.a;

public abstract class d {
	private final long tick;

	protected d(long tick) {
		this.tick = tick;
	}

	/**
	 * Absolute tick of the event.
	 */
	public long c() {
		return tick;
	}
}
