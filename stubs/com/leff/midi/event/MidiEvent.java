/*
 * Stand-in for the MIDI file library's event (com.leff.midi.event.MidiEvent): one event of a track, at an absolute
 * time in ticks from the start of the track.
 */
package com.leff.midi.event;

public abstract class MidiEvent {
	private final long tick;

	protected MidiEvent(long tick) {
		this.tick = tick;
	}

	/**
	 * Absolute tick of the event.
	 */
	public long getTick() {
		return tick;
	}
}
