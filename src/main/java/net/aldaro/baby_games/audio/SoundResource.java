/*
 * Gives the resource id that SoundPlayer.loadSounds loads for each entry.
 */
package net.aldaro.baby_games.audio;

public interface SoundResource {
	int getResourceId();
}
