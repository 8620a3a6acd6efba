/*
 * Stand-in for the MIDI file library's note on event (com.b.a.a.g): e() is the note, f() the
 * velocity. A note on with velocity 0 stays a g, as it is in the file.
 */
package com.b.a.a;

public class g extends b {
	public g(long tick, int channel, int note, int velocity) {
		super(tick, channel, note, velocity);
	}
}
