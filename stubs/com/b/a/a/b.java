/*
 * Stand-in for the MIDI file library's channel event (com.b.a.a.b): an event with a channel and up
 * to two data bytes. Channel events with no class of their own (aftertouch, controller, channel
 * pressure, pitch bend) are kept as plain b.
 */
package com.b.a.a;

public class b extends d {
	private final int channel;
	private final int data1;
	private final int data2;

	public b(long tick, int channel, int data1, int data2) {
		super(tick);
		this.channel = channel;
		this.data1 = data1;
		this.data2 = data2;
	}

	/**
	 * Channel, 0 to 15.
	 */
	public int b() {
		return channel;
	}

	/**
	 * First data byte: the note, or the program of a program change.
	 */
	public int e() {
		return data1;
	}

	/**
	 * Second data byte: the velocity; 0 for an event that has only one data byte.
	 */
	public int f() {
		return data2;
	}
}
