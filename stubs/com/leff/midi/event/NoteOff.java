/*
 * Stand-in for the MIDI file library's note off event (com.leff.midi.event.NoteOff): the note and
 * its release velocity.
 */
package com.leff.midi.event;

public class NoteOff extends ChannelEvent {
	public NoteOff(long tick, int channel, int note, int velocity) {
		super(tick, channel, note, velocity);
	}

	public int getNoteValue() {
		return data1;
	}

	public int getVelocity() {
		return data2;
	}
}
