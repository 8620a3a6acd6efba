/*
 * Stand-in for the MIDI file library's note on event (com.leff.midi.event.NoteOn): the note and its
 * velocity. A note on with velocity 0 stays a NoteOn, as it is in the file.
 */
package com.leff.midi.event;

public class NoteOn extends ChannelEvent {
	public NoteOn(long tick, int channel, int note, int velocity) {
		super(tick, channel, note, velocity);
	}

	public int getNoteValue() {
		return data1;
	}

	public int getVelocity() {
		return data2;
	}
}
