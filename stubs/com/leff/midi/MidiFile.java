/*
 * Stand-in for the MIDI file library's file reader (com.leff.midi.MidiFile): a small reader of standard MIDI
 * files. It reads the MThd header and the MTrk chunks (other chunks are skipped), with delta
 * times as variable-length quantities and running status. Meta (0xFF) and sysex (0xF0/0xF7)
 * events are read past; channel events are kept.
 */
package com.leff.midi;

import com.leff.midi.event.ChannelEvent;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.ProgramChange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MidiFile {
	private static final int META = 0xFF;
	private static final int SYSEX = 0xF0;
	private static final int SYSEX_ESCAPE = 0xF7;
	private static final int META_END_OF_TRACK = 0x2F;

	private final ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();

	/**
	 * Reads the whole file: the MThd header, then as many MTrk chunks as it announces. Throws
	 * IOException for a stream that is not a standard MIDI file or ends too early.
	 */
	public MidiFile(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);

		byte[] header;
		try {
			if (!readChunkId(in).equals("MThd")) {
				throw new IOException("not a MIDI file: no MThd");
			}
			header = readChunk(in);
		} catch (EOFException e) {
			throw new IOException("not a MIDI file: too short", e);
		}
		if (header.length < 6) {
			throw new IOException("MIDI header too short");
		}
		int trackCount = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);

		// Chunks of other types are read past; anything after the last track is left unread.
		while (tracks.size() < trackCount) {
			String id = readChunkId(in);
			byte[] chunk = readChunk(in);
			if (id.equals("MTrk")) {
				tracks.add(new MidiTrack(readTrack(chunk)));
			}
		}
	}

	/**
	 * Tracks in file order.
	 */
	public ArrayList<MidiTrack> getTracks() {
		return tracks;
	}

	private static String readChunkId(DataInputStream in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		return new String(id, "US-ASCII");
	}

	/**
	 * Reads a chunk's 32-bit length and its data. The data is read in pieces, so a bad length
	 * ends in EOFException rather than a huge allocation.
	 */
	private static byte[] readChunk(DataInputStream in) throws IOException {
		long left = in.readInt() & 0xFFFFFFFFL;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (left > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, left));
			if (n < 0) {
				throw new EOFException("chunk ends early");
			}
			out.write(buf, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	private static ArrayList<MidiEvent> readTrack(byte[] data) throws IOException {
		ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();
		int[] pos = { 0 };
		long tick = 0;
		int running = 0;

		while (pos[0] < data.length) {
			tick += readVarLen(data, pos);
			int status = readByte(data, pos);
			int data1;
			if (status < 0x80) {
				// running status: this byte is already the first data byte
				if (running == 0) {
					throw new IOException("data byte without status");
				}
				data1 = status;
				status = running;
			} else if (status == META) {
				int metaType = readByte(data, pos);
				// The standard cancels running status here; it is kept instead, which changes
				// nothing for a well-formed file and reads files that rely on it.
				skip(data, pos, readVarLen(data, pos));
				if (metaType == META_END_OF_TRACK) {
					break;
				}
				continue;
			} else if (status == SYSEX || status == SYSEX_ESCAPE) {
				skip(data, pos, readVarLen(data, pos));
				continue;
			} else if (status > 0xEF) {
				throw new IOException("unexpected status " + Integer.toHexString(status));
			} else {
				data1 = readData(data, pos);
			}
			running = status;

			int type = status & 0xF0;
			int channel = status & 0x0F;
			// program change and channel pressure have a single data byte
			boolean twoBytes = type != 0xC0 && type != 0xD0;
			int data2 = twoBytes ? readData(data, pos) : 0;

			switch (type) {
				case 0x80:
					events.add(new NoteOff(tick, channel, data1, data2));
					break;
				case 0x90:
					events.add(new NoteOn(tick, channel, data1, data2));
					break;
				case 0xC0:
					events.add(new ProgramChange(tick, channel, data1));
					break;
				default:
					events.add(new ChannelEvent(tick, channel, data1, data2));
					break;
			}
		}
		return events;
	}

	private static int readByte(byte[] data, int[] pos) throws IOException {
		if (pos[0] >= data.length) {
			throw new EOFException("track ends inside an event");
		}
		return data[pos[0]++] & 0xFF;
	}

	private static int readData(byte[] data, int[] pos) throws IOException {
		int x = readByte(data, pos);
		if (x > 0x7F) {
			throw new IOException("status byte where a data byte was expected");
		}
		return x;
	}

	/**
	 * Variable-length quantity: 7 bits a byte, most significant first, the high bit set on every
	 * byte but the last; at most 4 bytes.
	 */
	private static int readVarLen(byte[] data, int[] pos) throws IOException {
		int value = 0;
		for (int n = 0; n < 4; n++) {
			int x = readByte(data, pos);
			value = (value << 7) | (x & 0x7F);
			if ((x & 0x80) == 0) {
				return value;
			}
		}
		throw new IOException("variable-length quantity longer than 4 bytes");
	}

	private static void skip(byte[] data, int[] pos, int n) throws IOException {
		if (n > data.length - pos[0]) {
			throw new EOFException("track ends inside an event");
		}
		pos[0] += n;
	}
}
