/*
 * A screen in which each popped balloon plays a sound. The sounds are loaded once in onCreate, the
 * view's animation runs only between onResume and onPause, and the sound player is released in
 * onDestroy.
 */
package net.aldaro.baby_games.activities;

import android.os.Bundle;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.audio.SoundPlayer;
import net.aldaro.baby_games.audio.SoundResource;
import net.aldaro.baby_games.views.BalloonsView;

public class Balloons extends BaseActivity {
    private BalloonsView balloonsView;
    private SoundPlayer soundPlayer;

    /**
     * Declaration order matters: SoundPlayer loads values() in this order and plays by ordinal, so
     * each constant's position picks its loaded sound.
     */
    private enum BalloonSound implements SoundResource {
        A (R.raw.brush_hit_1),
        B (R.raw.car_door_1),
        C (R.raw.car_horn_1),
        D (R.raw.car_horn_2),
        E (R.raw.cards2),
        F (R.raw.clang_1),
        G (R.raw.closingdoor),
        H (R.raw.eating_chips_2),
        I (R.raw.glass_break),
        J (R.raw.metal_debris_1),
        L (R.raw.spring_1),
        M (R.raw.tapping1),
        N (R.raw.toaster_1),
        O (R.raw.water_bubbles2),
        P (R.raw.whiff_2),
        Q (R.raw.wine_cork2)
        ;

        int soundResId;

        BalloonSound(int soundResId) {
            this.soundResId = soundResId;
        }

        @Override
        public int getResourceId() {
            return soundResId;
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balloons);

        soundPlayer = new SoundPlayer(this);
        // values() is passed in declaration order, which matches the ordinal lookup used when a
        // sound is played.
        soundPlayer.loadSounds(this, BalloonSound.values());

        balloonsView = (BalloonsView)findViewById(R.id.balloons);
        balloonsView.setListener(new BalloonsView.OnBalloonPoppedListener() {
            public void onBalloonPopped(int balloonId) {
                BalloonSound[] values = BalloonSound.values();
                // Balloon ids wrap onto the 16 sounds; id 17 plays index 1, sound B.
                balloonId %= values.length;
                soundPlayer.playSound(values[balloonId]);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound pool, waiting for loading to finish first if it is still running.
        soundPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        balloonsView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        balloonsView.start();
    }
}
