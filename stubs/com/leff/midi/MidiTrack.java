/*
 * Stand-in for the MIDI file library's track (com.leff.midi.MidiTrack): the channel events of one MTrk chunk,
 * in file order.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;

import java.util.ArrayList;

public class MidiTrack {
	private final ArrayList<MidiEvent> events;

	MidiTrack(ArrayList<MidiEvent> events) {
		this.events = events;
	}

	/**
	 * Events in order of their ticks.
	 */
	public ArrayList<MidiEvent> getEvents() {
		return events;
	}
}
