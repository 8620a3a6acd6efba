/*
 * Stand-in for the MIDI file library's channel event (com.leff.midi.event.ChannelEvent): an event
 * with a channel and up to two data bytes. Channel events with no class of their own (aftertouch,
 * controller, channel pressure, pitch bend) are kept as plain ChannelEvent.
 */
package com.leff.midi.event;

public class ChannelEvent extends MidiEvent {
	private final int channel;
	/**
	 * First data byte: the note, or the program of a program change.
	 */
	protected final int data1;
	/**
	 * Second data byte: the velocity; 0 for an event that has only one data byte.
	 */
	protected final int data2;

	public ChannelEvent(long tick, int channel, int data1, int data2) {
		super(tick);
		this.channel = channel;
		this.data1 = data1;
		this.data2 = data2;
	}

	/**
	 * Channel, 0 to 15.
	 */
	public int getChannel() {
		return channel;
	}
}
