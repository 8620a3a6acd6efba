/*
 * Stand-in for the MIDI driver (org.billthefarmer.mididriver.MidiDriver), a synthesizer device
 * that cannot be had here: each call builds the MIDI message it would send (status | channel, then
 * the data bytes) and logs its bytes under the tag "MidiDriver" instead of playing it.
 */
package org.billthefarmer.mididriver;

import android.util.Log;

public class MidiDriver {
	private static final String TAG = "MidiDriver";
	private static final String HEX = "0123456789ABCDEF";

	private static final int NOTE_OFF = 0x80;
	private static final int NOTE_ON = 0x90;
	private static final int PROGRAM_CHANGE = 0xC0;

	// Velocity of the two-argument note on, which gives none.
	private static final int DEFAULT_VELOCITY = 64;

	/**
	 * Start listener, told when the driver has started.
	 */
	public interface OnMidiStartListener {
		void onMidiStart();
	}

	private OnMidiStartListener listener;

	public void setOnMidiStartListener(OnMidiStartListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the driver, then tells the start listener.
	 */
	public void start() {
		Log.d(TAG, "start");
		if (listener != null) {
			listener.onMidiStart();
		}
	}

	/**
	 * Stops the driver.
	 */
	public void stop() {
		Log.d(TAG, "stop");
	}

	/**
	 * Program change: selects the instrument of a channel.
	 */
	public void programChange(int channel, int program) {
		send(message(PROGRAM_CHANGE, channel, program));
	}

	/**
	 * Note on.
	 */
	public void noteOn(int note, int channel, int velocity) {
		send(message(NOTE_ON, channel, note, velocity));
	}

	/**
	 * Note off.
	 */
	public void noteOff(int note, int channel, int velocity) {
		send(message(NOTE_OFF, channel, note, velocity));
	}

	/**
	 * Note on at the default velocity.
	 */
	public void noteOn(int note, int channel) {
		send(message(NOTE_ON, channel, note, DEFAULT_VELOCITY));
	}

	/**
	 * Note off, with velocity 0.
	 */
	public void noteOff(int note, int channel) {
		send(message(NOTE_OFF, channel, note, 0));
	}

	private static byte[] message(int type, int channel, int... data) {
		byte[] msg = new byte[1 + data.length];
		msg[0] = (byte) (type | (channel & 0x0F));
		for (int i = 0; i < data.length; i++) {
			// data bytes are 7 bits wide
			msg[1 + i] = (byte) (data[i] & 0x7F);
		}
		return msg;
	}

	private void send(byte[] msg) {
		StringBuilder sb = new StringBuilder("send");
		for (byte x : msg) {
			sb.append(' ').append(HEX.charAt((x >> 4) & 0x0F)).append(HEX.charAt(x & 0x0F));
		}
		Log.d(TAG, sb.toString());
	}
}
