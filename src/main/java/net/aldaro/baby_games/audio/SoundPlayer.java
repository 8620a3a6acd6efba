/*
 * Loads a set of sounds into a SoundPool on a background AsyncTask and, once loading is done,
 * plays them by enum ordinal. The pool and soundIds are shared between the task and the caller.
 * release waits for a load that is still running, so the pool it builds is still freed.
 */
package net.aldaro.baby_games.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

import net.aldaro.baby_games.app.BabyGames;

public class SoundPlayer {
	private SoundPool soundPool;
	private float volume;
	private int[] soundIds;

	/**
	 * Read once at construction, so later changes to the setting do not reach this player.
	 */
	private boolean soundEnabled = BabyGames.getInstance().isSoundEnabled();

	private AsyncTask<Void, Void, SoundPool> loadTask;

	public SoundPlayer(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = 1.0f;
	}

	public void release() {
		if(loadTask != null) {
			try {
				// onPostExecute has not handed the pool over yet, so it is taken here and the
				// hand-over is cancelled.
				soundPool = loadTask.get();
				loadTask.cancel(false);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		if(soundPool == null) {
			return;
		}
		// soundIds is always set when soundPool is, because both come from the same load.
		for(int id : soundIds) {
			soundPool.unload(id);
		}
		soundPool.release();
		soundPool = null;
	}

	public void loadSounds(Context context, SoundResource[] resources) {
		loadTask = new AsyncTask<Void, Void, SoundPool>() {
			@Override
			protected SoundPool doInBackground(Void... params) {
				// Up to four sounds can play at once, on the music stream.
				SoundPool sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
				int n = resources.length;
				// soundIds[i] holds the pool id for resources[i], and playSound indexes it by
				// ordinal.
				soundIds = new int[n];
				for(int i=0; i<n; i++) {
					soundIds[i] = sp.load(context, resources[i].getResourceId(), 1);
				}
				return sp;
			}

			@Override
			protected void onPostExecute(SoundPool result) {
				// The pool becomes visible to playSound only here, so it does nothing until loading
				// has finished.
				soundPool = result;
				loadTask = null;
			}
		};
		loadTask.execute((Void)null);
	}

	public void playSound(Enum id) {
		// soundPool stays null until loading ends, so earlier calls are dropped silently. Each
		// sound plays with priority 1, no loop and normal rate.
		if(soundPool != null && soundEnabled)
			soundPool.play(soundIds[id.ordinal()], volume, volume, 1, 0, 1);
	}

}
