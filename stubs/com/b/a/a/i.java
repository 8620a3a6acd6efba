/*
 * Stand-in for the MIDI file library's program change event (com.b.a.a.i): e() is the program,
 * f() is 0.
 */
package com.b.a.a;

public class i extends b {
	public i(long tick, int channel, int program) {
		super(tick, channel, program, 0);
	}
}
