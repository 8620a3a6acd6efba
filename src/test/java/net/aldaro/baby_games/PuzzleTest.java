/*
 * Plays the puzzle game through its picture and difficulty dialogs, its drag-and-drop board and
 * its in-game menu. Pieces wait in two side lists until dropped. drop has the app start a real
 * drag by touch, then sends the board a drop event carrying the clip data Robolectric recorded for
 * that drag. A placed piece no longer has a parent, so pieces() falls as the board fills.
 */
package net.aldaro.baby_games;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;

import net.aldaro.baby_games.dialogs.ImagePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

public class PuzzleTest extends GameTestBase {
	private View board;
	private ViewGroup left, right;

	@Before
	public void setUp() throws Exception {
		launch("Puzzle");
		board = view(R.id.puzzle_board);
		left = view(R.id.puzzle_left_list);
		right = view(R.id.puzzle_right_list);
	}

	private void click(int id) {
		view(id).performClick();
		// Half a second lets menu changes finish before the checks.
		idle(500);
	}

	private int pieces() {
		return left.getChildCount() + right.getChildCount();
	}

	/** Picks the first picture, then the difficulty. */
	private void start(int difficulty) {
		// The picture picker comes first. Its first picture is tapped, and then the difficulty
		// button of whichever dialog is latest.
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(difficulty).performClick();
		idle(0);
	}

	/** Drags the piece by touch (the app starts the drag) and drops it at x, y on the board. */
	private void drop(View piece, float x, float y) {
		piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 60, 0));
		// Only the drop is sent to the board, built with the clip data of the drag the touch
		// started and the given board coordinates.
		board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setClipData(ShadowWindowManagerGlobal.getLastDragClipData()).setX(x).setY(y).build());
	}

	@Test
	public void eachPieceFitsItsOwnCellAndTheFinishedBoardOffersANewPicture() {
		start(R.id.difficulty_easy);
		assertEquals(4, pieces());
		// Easy is a 2 by 2 board, so each cell is w by h.
		int w = board.getWidth() / 2, h = board.getHeight() / 2, placed = 0;
		for (int n = 4; n > 0; n--) {
			View piece = (left.getChildCount() > 0 ? left : right).getChildAt(0);
			for (int cell = 0; piece.getParent() != null; cell++) {
				// Each try aims at a cell's centre; cell 3 is column 1, row 1, at (w + w / 2, h +
				// h / 2).
				drop(piece, (cell % 2) * w + w / 2, (cell / 2) * h + h / 2);
				if (piece.getParent() == null) {
					// A correct drop removes the piece and plays europa_good, except the last
					// piece, which plays polaris.
					assertEquals(n > 1 ? R.raw.europa_good : R.raw.polaris, lastSound());
					// Each placed piece sets its cell's bit, so 15 means bits 0 to 3 are all set.
					placed |= 1 << cell;
				} else {
					assertEquals(R.raw.altair_bad, lastSound());
				}
			}
		}
		assertEquals(15, placed); // every cell took one piece
		Dialog before = ShadowDialog.getLatestDialog();
		// Tapping a finished board opens a new picture picker.
		board.performClick();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImagePickerDialog);
	}

	@Test
	public void boardTapOpensTheMenuWithPresetsAndCustomSizes() {
		start(R.id.difficulty_easy);
		View menu = view(R.id.activity_puzzle_menu), game = view(R.id.activity_puzzle_game);
		board.performClick();
		assertEquals(VISIBLE, menu.getVisibility());
		assertEquals(INVISIBLE, game.getVisibility());
		click(R.id.activity_puzzle_back);
		assertEquals(GONE, menu.getVisibility());
		assertEquals(VISIBLE, game.getVisibility());

		board.performClick();
		click(R.id.difficulty_custom);
		// Choosing custom hides the preset buttons.
		assertEquals(GONE, view(R.id.difficulty_easy).getVisibility());
		((NumberPicker) view(R.id.activity_puzzle_width)).setValue(3);
		((NumberPicker) view(R.id.activity_puzzle_height)).setValue(5);
		click(R.id.activity_puzzle_ok);
		assertEquals(GONE, menu.getVisibility());
		// A 3 by 5 board gives 15 pieces, split 7 on the left and 8 on the right.
		assertEquals(15, pieces());
		assertEquals(7, left.getChildCount());

		board.performClick();
		click(R.id.difficulty_custom);
		// Opening custom again shows the presets, and medium then gives 16 pieces.
		assertEquals(VISIBLE, view(R.id.difficulty_easy).getVisibility());
		click(R.id.difficulty_medium);
		click(R.id.activity_puzzle_ok);
		assertEquals(16, pieces());
	}

	@Test
	public void cancellingThePickerLeavesTheGame() {
		// At launch the picker is the latest dialog; cancelling it ends the game.
		ShadowDialog.getLatestDialog().cancel();
		idle(0);
		assertTrue(activity.isFinishing());
	}
}
