/*
 * Serves as the base for game tests that start a game by name and watch the sounds it plays. Every
 * MediaPlayer Robolectric creates after launch is added to players. As a result, lastSound gives
 * the newest player's resource id and players.size() counts the sounds played. launch can run
 * again within one test, and the list keeps growing.
 */
package net.aldaro.baby_games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** For the game tests: starts a game from its intent and records what BabyGames.playSound plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GameTestBase {
	protected final List<ShadowMediaPlayer> players = new ArrayList<>();
	protected Activity activity;

	protected void launch(String game) throws Exception {
		Start.host();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		activity = Start.launch(Start.launchIntent(game));
	}

	protected int lastSound() {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1).getSourceResId();
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
