/*
 * Stand-in for the MIDI file library's note off event (com.b.a.a.f): e() is the note, f() the
 * release velocity.
 */
package com.b.a.a;

public class f extends b {
	public f(long tick, int channel, int note, int velocity) {
		super(tick, channel, note, velocity);
	}
}
