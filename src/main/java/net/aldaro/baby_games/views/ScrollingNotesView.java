package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Played notes as dots that enter at the right edge and scroll to the left until they leave the
 * view. The height is split into one row per note colour, note 0 at the bottom.
 */
public class ScrollingNotesView extends View {
	/**
	 * Time for a note to cross the whole width.
	 */
	private static final float CROSS_DURATION = 4000f;

	private static class Note {
		int index;
		long startTime;

		private Note(int index, long startTime) {
			this.index = index;
			this.startTime = startTime;
		}
	}

	private ArrayList<Note> notes = new ArrayList<Note>();
	private int[] notesColors;
	private Paint paint;

	public ScrollingNotesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * One colour per note index. Must be set before addNote, since the number of colours gives the
	 * number of rows.
	 */
	public void setNotesColors(int[] notesColors) {
		this.notesColors = notesColors;
		invalidate();
	}

	public void addNote(int index) {
		notes.add(new Note(index, AnimationUtils.currentAnimationTimeMillis()));
		// Restarts the draw loop, which onDraw stops once the list is empty.
		invalidate();
	}

	private float getNoteX(Note note, long currentTime, int w, float radius) {
		return w - radius - (currentTime - note.startTime) * w / CROSS_DURATION;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (notesColors == null || notesColors.length == 0) {
			return;
		}

		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		int w = getWidth();
		int h = getHeight();
		float rowHeight = h / (float) notesColors.length;
		float radius = rowHeight / 2 * 0.9f;

		// A note starts fully visible at the right edge and is removed once it is past the left
		// edge. For example, with w=800 it moves 0.2 px per ms. Later notes are drawn on top.
		for (int i = notes.size() - 1; i >= 0; i--) {
			Note note = notes.get(i);
			if (getNoteX(note, currentTime, w, radius) < -radius) {
				notes.remove(i);
			}
		}
		for (Note note : notes) {
			float x = getNoteX(note, currentTime, w, radius);
			float y = h - (note.index + 0.5f) * rowHeight;
			paint.setColor(notesColors[note.index]);
			canvas.drawCircle(x, y, radius, paint);
		}

		// The frame loop only continues while notes are on screen.
		if (notes.size() > 0) {
			invalidate();
		}
	}
}
