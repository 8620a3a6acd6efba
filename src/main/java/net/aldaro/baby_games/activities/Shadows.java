/*
 * Matching game with pictures in a left column and their black silhouettes in a right column.
 * After a difficulty dialog sets pairCount, buildBoard picks that many distinct SVG assets, puts
 * each picture and its shadow in random rows and resets the link overlay. Tapping one card and
 * then another compares their tags. A correct pair is tagged null, counted and joined by a drawn
 * link; either way the pair flashes through flashRunnable, and taps are ignored meanwhile. When
 * the last pair is matched the board fades out and a new one is built with the same pairCount.
 */
package net.aldaro.baby_games.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.dialogs.DifficultyDialog;
import net.aldaro.baby_games.views.LinkView;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class Shadows extends BaseActivity {
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private LinkView links;

    /**
     * Default kept only if the dialog returns an id outside the three handled cases.
     */
    private int pairCount = 5;
    private String[] svgPaths;
    /**
     * Card tapped first and waiting for its partner; null when no selection is open.
     */
    private View firstSelected;
    /**
     * pendingFirst and pendingSecond hold the pair being flashed by flashRunnable.
     */
    private View pendingFirst;
    private View pendingSecond;
    private boolean mismatched;
    /**
     * Nonzero while a flash runs; card taps are refused until it is back to 0.
     */
    private int flashStep;
    private int matchedCount;

    // Blinks the two last selected views red or green, then leaves them green on a match or back to normal on a mismatch
    private Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            // The click runs step 1 directly, then each step reposts itself 200 ms later; odd
            // steps colour the pair and even steps clear it, so three blinks take about one second
            // before step 6 sets the final look.
            flashStep++;
            if (flashStep == 5 + 1) {
                flashStep = 0;
                // toggle_button restores a mismatched pair's normal frame, while a matched pair
                // stays green.
                int drawable = mismatched ? R.drawable.toggle_button : R.drawable.panel_picture_frame_bg_green;
                pendingFirst.setBackgroundResource(drawable);
                pendingSecond.setBackgroundResource(drawable);

                // The click has already raised matchedCount, so this holds only at the end of the
                // final pair's flash.
                if (matchedCount == pairCount) {
                    BabyGames.getInstance().playSound(R.raw.polaris);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(300);
                    leftContainer.startAnimation(alphaAnimation);
                    rightContainer.startAnimation(alphaAnimation);
                    links.startAnimation(alphaAnimation);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The new board keeps the current pairCount.
                            Shadows.this.buildBoard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
                return;
            }
            if (flashStep % 2 == 0) {
                pendingFirst.setBackgroundDrawable(null);
                pendingSecond.setBackgroundDrawable(null);
            } else {
                int drawable;
                if (mismatched) {
                    drawable = R.drawable.panel_picture_frame_bg_red;
                } else {
                    drawable = R.drawable.panel_picture_frame_bg_green;
                }

                pendingFirst.setBackgroundResource(drawable);
                pendingSecond.setBackgroundResource(drawable);
            }
            // Posting through the view runs the next step on the UI thread 200 ms later.
            pendingFirst.postDelayed(flashRunnable, 200);
        }
    };

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Taps during a flash are dropped so the pending pair cannot change mid-animation.
            if (flashStep != 0) {
                return;
            }
            if (v.getTag() == null) {
                // card has already been matched
                BabyGames.getInstance().playSound(R.raw.altair_bad);
            } else {
                v.setSelected(true);
                if (firstSelected == null) {
                    v.setSelected(true);
                    BabyGames.vibrateFeedback();
                    firstSelected = v;
                } else {
                    int selectedTag = (Integer) firstSelected.getTag();
                    int newTag = (Integer) v.getTag();

                    if (selectedTag == newTag) {
                        // same card selected twice
                        BabyGames.getInstance().playSound(R.raw.altair_bad);
                        // firstSelected is kept, so the open selection still waits for a different
                        // card.
                        return;
                    }
                    // Only the low byte, the asset index, is compared: e.g. 0x103 and 0x203 match,
                    // while 0x103 and 0x104 do not. Because a pair's tags differ in the high bits,
                    // a match always joins one left card with one right card.
                    boolean match = (selectedTag & 0xff) == (newTag & 0xff);
                    if (match) {
                        BabyGames.getInstance().playSound(R.raw.europa_good);

                        // Null tags mark both cards as matched, so later taps on them hit the
                        // null-tag branch.
                        firstSelected.setTag(null);
                        v.setTag(null);
                        matchedCount++;

                        // indexOfChild gives -1 when the first card is not in the left column,
                        // i.e. it was the shadow, so the roles are swapped before the link is
                        // added by row.
                        int leftIndex = leftContainer.indexOfChild(firstSelected);
                        int rightIndex;
                        if (leftIndex == -1) {
                            leftIndex = leftContainer.indexOfChild(v);
                            rightIndex = rightContainer.indexOfChild(firstSelected);
                        } else {
                            rightIndex = rightContainer.indexOfChild(v);
                        }
                        links.addLink(leftIndex, rightIndex);
                    } else {
                        BabyGames.getInstance().playSound(R.raw.altair_bad);
                    }
                    pendingFirst = firstSelected;
                    pendingSecond = v;
                    mismatched = !match;
                    // Running step 1 at once sets flashStep to 1, which blocks taps until the
                    // flash ends.
                    flashRunnable.run();
                    firstSelected = null;
                    // Clears the highlight from every card once the pair has been handed to the
                    // flash.
                    resetSelection();
                }
            }
        }
    };

    /**
     * Redraws until it hits an index not yet chosen, so it returns only while svgPaths has more
     * entries than allIndexes.
     */
    private int pickUnusedIndex(Random random, ArrayList<Integer> allIndexes) {
        int svgLength = svgPaths.length;
        int index;
        do {
            index = random.nextInt(svgLength);
        } while (allIndexes.contains(index));
        return index;
    }

    // find an unused position but avoid the excluded one
    private int pickFreeSlot(Random random, View[] grid, int excluded) {
        // Passing -1 excludes no slot; the grid must still hold an empty slot other than excluded
        // for the loop to end.
        int length = grid.length;
        int index;
        do {
            index = random.nextInt(length);
        } while (grid[index] != null || index == excluded);
        return index;
    }

    private void buildBoard() {
        // Seeding from uptime gives a different layout on each build.
        Random random = new Random(SystemClock.uptimeMillis());

        View[] left = new View[pairCount];
        View[] right = new View[pairCount];
        ArrayList<Integer> allIndexes = new ArrayList<>(pairCount);
        for (int i = 0; i < pairCount; i++) {
            Integer index = pickUnusedIndex(random, allIndexes);
            allIndexes.add(index);
            SvgDrawableView svg;

            svg = new SvgDrawableView(this, svgPaths[index]);
            svg.setBackgroundResource(R.drawable.toggle_button);
            // The high bits tell the sides apart, and the low bits hold the asset index compared
            // in the click listener.
            svg.setTag(0x100 | index);
            svg.setOnClickListener(cardClickListener);
            int indexLeft = pickFreeSlot(random, left, -1);
            left[indexLeft] = svg;

            svg = new SvgDrawableView(this, svgPaths[index]);
            // The same asset drawn in black forms the shadow.
            svg.getSvgDrawable().setOverrideColor(Color.BLACK);
            svg.setBackgroundResource(R.drawable.toggle_button);
            svg.setTag(0x200 | index);
            svg.setOnClickListener(cardClickListener);
            int indexRight = pickFreeSlot(random, right, i != pairCount - 1 ? indexLeft : -1); // keep the shadow off its picture's row, except for the last one which may have no other free slot
            right[indexRight] = svg;
        }
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        // A weightSum equal to pairCount, with each row at weight 1 and height 0, gives every row
        // an equal share of the column height.
        leftContainer.setWeightSum(pairCount);
        rightContainer.setWeightSum(pairCount);
        for (int i = 0; i < pairCount; i++) {
            leftContainer.addView(left[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            rightContainer.addView(right[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);
        leftContainer.startAnimation(alphaAnimation);
        rightContainer.startAnimation(alphaAnimation);

        links.reset(pairCount);

        // Counting restarts for the new board; flashRunnable compares this count to pairCount to
        // detect the end.
        matchedCount = 0;
    }

    private void resetSelection() {
        // Clears the selected state on every card in both columns, including the pair just
        // compared.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            View v = leftContainer.getChildAt(i);
            v.setSelected(false);
        }
        for (int i = 0; i < rightContainer.getChildCount(); i++) {
            View v = rightContainer.getChildAt(i);
            v.setSelected(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shadows);

        leftContainer = (LinearLayout) findViewById(R.id.shadows_container_left);
        rightContainer = (LinearLayout) findViewById(R.id.shadows_container_right);
        links = (LinkView) findViewById(R.id.shadows_links);

        // The card images come from the "shadows" asset folder.
        svgPaths = AppUtils.listAssets(this, "shadows");

        new DifficultyDialog(this, DifficultyDialog.DifficultyType.PUZZLE, new DifficultyDialog.DifficultyListener() {
            @Override
            public void onSelected(int difficulty_id) {
                // An unhandled id leaves pairCount at its previous value.
                switch(difficulty_id) {
                    case R.id.difficulty_easy:
                        pairCount = 3;
                        break;
                    case R.id.difficulty_medium:
                        pairCount = 6;
                        break;
                    case R.id.difficulty_hard:
                        pairCount = 9;
                        break;
                }
                buildBoard();
            }

            @Override
            public void onCancelled() {
                // Cancelling the difficulty dialog closes the game.
                finish();
            }
        }).show();
    }
}
