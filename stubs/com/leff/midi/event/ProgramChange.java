/*
 * Stand-in for the MIDI file library's program change event (com.leff.midi.event.ProgramChange):
 * the program a channel changes to.
 */
package com.leff.midi.event;

public class ProgramChange extends ChannelEvent {
	public ProgramChange(long tick, int channel, int program) {
		super(tick, channel, program, 0);
	}

	public int getProgramNumber() {
		return data1;
	}
}
