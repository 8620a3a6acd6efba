/*
 * Builds a jigsaw game from a chosen picture and lets the player drop the pieces onto a board. The
 * picture comes from imageSources, which mixes resource ids and asset paths, and the purchase
 * state limits which entries can be picked. onCreate wires the views, then choosePuzzleOptions
 * runs showPackPicker, then the difficulty dialog, then startGame. startGame cuts the picture into
 * grid-sized bitmaps with random interlocking tabs and splits them between two side lists. The
 * board's drag listener paints a piece in only when it lands on its own cell. pieces,
 * leftPieces/rightPieces, the piece sizes and the margins are set by startGame and read by the
 * touch and drop handlers.
 */
package net.aldaro.baby_games.activities;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.dialogs.DifficultyDialog;
import net.aldaro.baby_games.dialogs.ImagePickerDialog;
import net.aldaro.baby_games.views.IconTextButton;
import net.aldaro.baby_games.views.svg.SvgDrawable;

public class Puzzle extends BaseActivity {
	/**
	 * Each value is a template index (value >> 1) plus a low bit: odd draws a tab, even cuts a
	 * hole. Every value 0..5 appears once, so each of the six shapes is equally likely.
	 */
	private static final int[] edgeTypes = new int[] {0, 2, 4, 1, 3, 5};

	/**
	 * Cell size in board pixels, set by startGame; the drop handler divides drop coordinates by it
	 * to find the target cell.
	 */
	private int pieceWidth, pieceHeight;
	/**
	 * Extra space on each side of a piece bitmap so tabs can stick out past the cell; pieces are
	 * drawn onto the board shifted back by these amounts.
	 */
	private int marginX, marginY;

	/**
	 * The picker shows this array and its position indexes it directly, and the purchase state is
	 * compared against that position. Entries are Integer resource ids or String asset paths,
	 * which createDrawable tells apart.
	 */
	private static Object[] imageSources = new Object[] {
		R.drawable.puzzle_1, "puzzle/butterfly.svg",
		R.drawable.puzzle_2, "puzzle/fish.svg",
		R.drawable.puzzle_3, "puzzle/boat_sail.svg",
		R.drawable.puzzle_4, "puzzle/pieuvre.svg",
		R.drawable.puzzle_5, "puzzle/tambour.svg",
		"puzzle/train.svg",
		"puzzle/guepier.svg",
		"puzzle/krowa.svg"
	};

	private ImageView board;
	private Bitmap boardBitmap;
	private ViewGroup leftList, rightList;

	private View menuView, gameView;
	private ImageView selectImage;
	private NumberPicker widthPicker, heightPicker;
	private IconTextButton easyButton, mediumButton, hardButton, customButton;

	private int columns = 3;
	private int rows = 3;

	/**
	 * Holds one element of imageSources, so it is either an Integer or a String.
	 */
	private Object selectedImage;

	/**
	 * Full piece list in creation order; the drag clip carries an index into it, and it is not
	 * changed during a game, so those indexes stay valid.
	 */
	private ArrayList<PuzzlePiece> pieces;
	/**
	 * The order of leftPieces and rightPieces matches the child views of leftList and rightList,
	 * which lets the drop handler remove a view by the piece's list index.
	 */
	private ArrayList<PuzzlePiece> leftPieces;
	private ArrayList<PuzzlePiece> rightPieces;

	private Random random;

	// shared by all piece views: starts a drag once the finger moved beyond the touch slop
	private View.OnTouchListener pieceTouchListener = new View.OnTouchListener() {
		float downX, downY;
		// Zero marks "not read yet"; the slop is read from ViewConfiguration on the first touch.
		float touchSlop = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(touchSlop == 0) {
				ViewConfiguration vc = ViewConfiguration.get(v.getContext());
				touchSlop = vc.getScaledTouchSlop();
			}
			float event_x = event.getX();
			float event_y = event.getY();
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event_x;
					downY = event_y;
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = Math.abs(event_x - downX);
					float deltaY = Math.abs(event_y - downY);
					if(deltaX > touchSlop || deltaY > touchSlop) {
						PuzzlePiece piece = (PuzzlePiece) v.getTag();
						View.DragShadowBuilder shadowBuilder = new PieceDragShadow(piece);
						// The clip text is the piece's index in pieces, parsed back by the board's
						// drop listener.
						v.startDrag(ClipData.newPlainText("position", String.valueOf(pieces.indexOf(piece))), shadowBuilder, null, 0);
						BabyGames.vibrateFeedback();
					}
					break;
			}
			// Consuming ACTION_DOWN is what keeps the following ACTION_MOVE events coming to this
			// listener.
			return true;
		}
	};

	/**
	 * Flips only the lowest bit, so the template (edgeType >> 1) stays the same while tab and hole
	 * swap: a right edge of 3 gives the neighbour a left edge of 2, and 4 gives 5.
	 */
	private static int oppositeEdge(int edgeType) {
		return (edgeType & ~1) | ((((edgeType & 1)==0)?1:0));
	}

	/**
	 * Strings are loaded as SVG assets; ids of type "raw" are loaded as SVG resources, and any
	 * other id goes through the platform drawable loader.
	 */
	private Drawable createDrawable(Object image_source) {
		if(image_source instanceof String) {
			return new SvgDrawable(this, (String)image_source);
		} else {
			int r_id = (Integer)image_source;
			if(getResources().getResourceTypeName(r_id).equals("raw")) {
				return new SvgDrawable(this, r_id);
			} else {
				return getResources().getDrawable(r_id);
			}
		}
	}

	/**
	 * The piece image is sized as a square of the container's inner width, and the piece is stored
	 * as the tag so the shared touch listener can find it.
	 */
	private View createPieceView(PuzzlePiece piece, int widthHeight) {
		View piece_container = getLayoutInflater().inflate(R.layout.activity_puzzle_piece, null);

		ImageView image_view = piece_container.findViewById(R.id.puzzle_image);
		image_view.getLayoutParams().width = widthHeight;
		image_view.getLayoutParams().height = widthHeight;
		image_view.setImageBitmap(piece.maskBitmap);
		piece_container.setOnTouchListener(pieceTouchListener);
		piece_container.setTag(piece);
		return piece_container;
	}

	private static final class PuzzlePiece {
		private int column, row;
		private Bitmap bitmap;
		private Bitmap maskBitmap;

		public PuzzlePiece(int column, int row, Bitmap bitmap, Bitmap maskBitmap) {
			this.column = column;
			this.row = row;
			this.bitmap = bitmap;
			this.maskBitmap = maskBitmap;
		}
	}

	/**
	 * -1 marks a border side, which stays flat. The template is drawn outward from the current
	 * side. An even type is first flipped 180 degrees back into the piece and drawn with the erase
	 * paint, cutting a hole; an odd type is drawn with the fill paint as a tab. This changes the
	 * canvas matrix, so every caller wraps the call in save/restore.
	 */
	private void drawEdge(Canvas piece_canvas, int edgeType, SvgDrawable[] templates, Paint fill, Paint erase) {
		if(edgeType == -1) return;

		SvgDrawable template = templates[edgeType >> 1];

		if((edgeType & 1) == 0) {
			piece_canvas.rotate(180);
			piece_canvas.translate(-template.getIntrinsicWidth(), 0);
			template.setOverridePaint(erase);
		} else {
			template.setOverridePaint(fill);
		}
		template.draw(piece_canvas);
	}

	/**
	 * The shadow is the full piece bitmap, held by its centre under the finger.
	 */
	private static class PieceDragShadow extends View.DragShadowBuilder {
		private PuzzlePiece piece;

		public PieceDragShadow(PuzzlePiece piece) {
			this.piece = piece;
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			Bitmap bitmap = piece.bitmap;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			size.set(width, height);
			touch.set(width / 2, height / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			canvas.drawBitmap(piece.bitmap, 0, 0, null);
		}
	}

	private interface PackListener {
		void onPackSelected();
		void onPurchaseRequested();
		void onCancelled();
	}

	/**
	 * A pack state of -1 means every entry is available. Otherwise any position at or past the
	 * count starts a purchase with request code 0, which onActivityResult answers by reopening the
	 * options. A valid pick updates selectedImage and its preview.
	 */
	private void showPackPicker(final PackListener listener) {
		ImagePickerDialog d = new ImagePickerDialog(this, imageSources, BabyGames.getInstance().getPuzzlePackState(), new ImagePickerDialog.ItemListener() {
			@Override
			public void onCancelled() {
				if(listener!=null) {
					listener.onCancelled();
				}
			}

			@Override
			public void onItemSelected(int position) {
				int purchased_packs_count = BabyGames.getInstance().getPuzzlePackState();
				if(purchased_packs_count != -1 && position >= purchased_packs_count) {
					PurchaseProcess.startForResult(Puzzle.this, getString(R.string.iab_puzzle_pack_1), 0);
					if(listener!=null) {listener.onPurchaseRequested();}
				} else {
					selectedImage = imageSources[position];
					selectImage.setImageDrawable(createDrawable(selectedImage));
					if(listener!=null) {listener.onPackSelected();}
				}
			}

		});
		d.show();
	}

	/**
	 * Cancelling either dialog finishes the activity. A purchase request does nothing here,
	 * because the flow resumes through onActivityResult.
	 */
	private void choosePuzzleOptions() {
		showPackPicker(new PackListener() {
			@Override
			public void onPurchaseRequested() {
			}

			@Override
			public void onPackSelected() {
				DifficultyDialog difficultyDialog = new DifficultyDialog(Puzzle.this, DifficultyDialog.DifficultyType.PUZZLE, new DifficultyDialog.DifficultyListener() {
					@Override
					public void onSelected(int checked_id) {
						easyButton.setChecked(checked_id == R.id.difficulty_easy);
						mediumButton.setChecked(checked_id == R.id.difficulty_medium);
						hardButton.setChecked(checked_id == R.id.difficulty_hard);
						startGame();
					}

					@Override
					public void onCancelled() {
						Puzzle.this.finish();
					}
				});
				difficultyDialog.show();
			}

			@Override
			public void onCancelled() {
				Puzzle.this.finish();
			}
		});
	}

	/**
	 * Reads the board's and lists' measured sizes, so it needs them laid out first. It sizes the
	 * board to a whole number of cells and builds every piece bitmap. It then fills both side
	 * lists and switches from the menu to the game view.
	 */
	private void startGame() {
		if(easyButton.isChecked()) {
			columns = rows = 2;
		} else if(mediumButton.isChecked()) {
			columns = rows = 4;
		} else if(hardButton.isChecked()) {
			columns = rows = 9;
		} else {
			columns = widthPicker.getValue();
			rows = heightPicker.getValue();
		}

		int iw = board.getWidth() - board.getPaddingLeft() - board.getPaddingRight();
		int ih = board.getHeight() - board.getPaddingTop() - board.getPaddingBottom();

		// Integer division drops the remainder: an inner width of 1000 with 3 columns gives
		// 333-pixel cells and a 999-pixel puzzle, and the board is resized to match.
		pieceWidth = (iw / columns);
		pieceHeight = (ih / rows);
		int puzzleWidth = pieceWidth * columns;
		int puzzleHeight = pieceHeight * rows;

		LinearLayout.LayoutParams board_params = (LinearLayout.LayoutParams) board.getLayoutParams();
		board_params.width = board.getPaddingLeft() + puzzleWidth + board.getPaddingRight();
		board_params.height = board.getPaddingTop() + puzzleHeight + board.getPaddingBottom();
		// Weight 0 makes the LinearLayout keep the exact width and height set above instead of
		// stretching the board.
		board_params.weight = 0;
		board.requestLayout();

		int columnCount = columns;
		int rowCount = rows;
		ArrayList<PuzzlePiece> all_pieces = new ArrayList<>(columnCount * rowCount);

		SvgDrawable jigsaw1 = new SvgDrawable(this, R.raw.jigsaw_1);
		SvgDrawable jigsaw2 = new SvgDrawable(this, R.raw.jigsaw_2);
		SvgDrawable jigsaw3 = new SvgDrawable(this, R.raw.jigsaw_3);

		// Each template is drawn in a square of edgeSize units whose baseline is one side; pieces
		// are built in those units and then scaled to the cell.
		float edgeSize = jigsaw1.getIntrinsicWidth();
		float edgeHeight = jigsaw1.getIntrinsicHeight();
		jigsaw1.setBounds(0, 0, (int) edgeSize, (int) edgeHeight);
		jigsaw2.setBounds(0, 0, (int) edgeSize, (int) edgeHeight);
		jigsaw3.setBounds(0, 0, (int) edgeSize, (int) edgeHeight);
		SvgDrawable[] template_edges = new SvgDrawable[]{jigsaw1, jigsaw2, jigsaw3};

		// Template height converted to pixels: with a 100-pixel cell, edgeSize 200 and edgeHeight
		// 50, marginX = ceil(100 * 50 / 200) = 25.
		marginX = (int) Math.ceil(pieceWidth * edgeHeight / edgeSize);
		marginY = (int) Math.ceil(edgeHeight * pieceHeight / edgeSize);
		Paint pAlpha = new Paint(Paint.FILTER_BITMAP_FLAG);
		// SRC_IN keeps picture pixels only where the piece shape is already opaque; SRC_OUT in
		// pErase clears filled pixels under a hole.
		pAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pErase = new Paint(Paint.ANTI_ALIAS_FLAG);
		pErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		Drawable scaled_selected = createDrawable(selectedImage);
		Bitmap scaled_bitmap = Bitmap.createBitmap(puzzleWidth, puzzleHeight, Bitmap.Config.ARGB_8888);
		scaled_bitmap.eraseColor(Color.WHITE);
		float xScale = (float) scaled_bitmap.getWidth() / scaled_selected.getIntrinsicWidth();
		float yScale = (float) scaled_bitmap.getHeight() / scaled_selected.getIntrinsicHeight();
		// The larger factor makes the picture cover the whole puzzle, centred, with the overflow
		// cropped. A 300x200 puzzle and a 100x100 picture give scale 3, so 50 pixels are cut from
		// the top and from the bottom.
		float scale = Math.max(xScale, yScale);
		Canvas scaled_canvas = new Canvas(scaled_bitmap);
		scaled_canvas.translate(scaled_bitmap.getWidth()/2, scaled_bitmap.getHeight()/2);
		scaled_canvas.scale(scale, scale);
		scaled_canvas.translate(- scaled_selected.getIntrinsicWidth()/2, -scaled_selected.getIntrinsicHeight()/2);
		scaled_selected.setBounds(0, 0, scaled_selected.getIntrinsicWidth(), scaled_selected.getIntrinsicHeight());
		scaled_selected.draw(scaled_canvas);

		Paint blurPaint = new Paint();
		blurPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

		int[] blurInsets = new int[2];
		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		// edge_table holds each piece's right edge (columns - 1 of them per row), and edge_table_v
		// holds each bottom edge (rows - 1 per column); a neighbour reads them through
		// oppositeEdge so shapes interlock.
		int[][] edge_table = new int[columnCount - 1][rowCount];
		int[][] edge_table_v = new int[columnCount][rowCount - 1];

		// Rows run outer and columns inner, so the left and top neighbours' edges are always
		// stored before they are read.
		for(int row = 0; row < rowCount; row++) {
			boolean is_top = row == 0;
			boolean is_bottom = row == rowCount - 1;
			for(int column = 0; column < columnCount; column++) {
				boolean is_left = column == 0;
				boolean is_right = column == columnCount - 1;

				int edge_left = is_left ? -1 : oppositeEdge(edge_table[column - 1][row]);
				int edge_right = -1;
				if(!is_right) {
					edge_right = edgeTypes[random.nextInt(edgeTypes.length)];
					edge_table[column][row] = edge_right;
				}
				int edge_top = is_top ? -1 : oppositeEdge(edge_table_v[column][row - 1]);
				int edge_bottom = -1;
				if(!is_bottom) {
					edge_bottom = edgeTypes[random.nextInt(edgeTypes.length)];
					edge_table_v[column][row] = edge_bottom;
				}

				// The bitmap is the cell plus a margin on every side, room for outward tabs.
				Bitmap piece = Bitmap.createBitmap(pieceWidth + marginX * 2, pieceHeight + marginY * 2, Bitmap.Config.ARGB_8888);
				Canvas piece_canvas = new Canvas(piece);
				piece_canvas.save(Canvas.MATRIX_SAVE_FLAG);
				piece_canvas.translate(marginX, marginY);

				// After this scale, the edgeSize square maps onto the cell, so drawRect fills the
				// whole cell before the edges add or cut shapes.
				float scale_x = pieceWidth / edgeSize;
				float scale_y = pieceHeight / edgeSize;
				piece_canvas.scale(scale_x, scale_y);
				piece_canvas.drawRect(0, 0, edgeSize, edgeSize, pFill);

				// The four blocks turn the template's baseline onto the top, left, right and
				// bottom sides in turn, each with its own save/restore.
				piece_canvas.save(Canvas.MATRIX_SAVE_FLAG);
				piece_canvas.rotate(180);
				piece_canvas.translate(-edgeSize, 0);
				drawEdge(piece_canvas, edge_top, template_edges, pFill, pErase);
				piece_canvas.restore();

				piece_canvas.save(Canvas.MATRIX_SAVE_FLAG);
				piece_canvas.rotate(90, 0, 0);
				drawEdge(piece_canvas, edge_left, template_edges, pFill, pErase);
				piece_canvas.restore();

				piece_canvas.save(Canvas.MATRIX_SAVE_FLAG);
				piece_canvas.rotate(-90, edgeSize, 0);
				drawEdge(piece_canvas, edge_right, template_edges, pFill, pErase);
				piece_canvas.restore();

				piece_canvas.save(Canvas.MATRIX_SAVE_FLAG);
				piece_canvas.translate(0, edgeSize);
				drawEdge(piece_canvas, edge_bottom, template_edges, pFill, pErase);
				piece_canvas.restore();

				// Drops the margin translate and the scale, so the picture is drawn in plain
				// bitmap pixels.
				piece_canvas.restore();
				// Shifts the picture so this cell's part lands at the margin: for column 2, a
				// 100-pixel cell and marginX 25, it is drawn at x = -175, and picture x 200 falls
				// at piece x 25.
				piece_canvas.drawBitmap(scaled_bitmap, marginX - pieceWidth * column, marginY - pieceHeight * row, pAlpha);

				// The blurred alpha of the shape is drawn in black behind the piece, giving the
				// outline seen in the lists and on the board; the mask's size is adjusted by the
				// offsets extractAlpha reports.
				Bitmap piece_shadow = piece.extractAlpha(blurPaint, blurInsets);
				int left = blurInsets[0];
				int top = blurInsets[1];
				int width = piece.getWidth() - left * 2;
				int height = piece.getHeight() - top * 2;
				Bitmap piece_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				Canvas mask_canvas = new Canvas(piece_mask);
				mask_canvas.drawBitmap(piece_shadow, left, top, blackPaint);
				mask_canvas.drawBitmap(piece, 0, 0, imagePaint);

				PuzzlePiece puzzle_piece = new PuzzlePiece(column, row, piece_mask, piece_mask);
				all_pieces.add(puzzle_piece);
			}
		}

		scaled_bitmap.recycle();
		boardBitmap = Bitmap.createBitmap(puzzleWidth, puzzleHeight, Bitmap.Config.ARGB_8888);
		board.setImageBitmap(boardBitmap);

		// A copy is taken before all_pieces is drained into the two side lists.
		pieces = new ArrayList<>(all_pieces);

		int pieces_count = columns * rows;
		// Half of the pieces, rounded down, go left, picked at random; for 3x3 that is 4 left and
		// 5 right.
		int left_pieces_count = pieces_count / 2;
		leftPieces = new ArrayList<>(left_pieces_count);
		for(int i=0; i<left_pieces_count; i++) {
			int piece_idx = random.nextInt(all_pieces.size());
			PuzzlePiece piece = all_pieces.remove(piece_idx);
			leftPieces.add(piece);
		}
		rightPieces = all_pieces;
		Collections.shuffle(rightPieces);

		// Transitions are off while the lists are filled so the pieces appear at once; turning
		// them back on afterwards animates later removals.
		leftList.setLayoutTransition(null);
		rightList.setLayoutTransition(null);

		leftList.removeAllViews();
		rightList.removeAllViews();
		int left_pieces_container_width = leftList.getWidth() - leftList.getPaddingLeft() - leftList.getPaddingRight();
		int right_pieces_container_width = rightList.getWidth() - rightList.getPaddingLeft() - rightList.getPaddingRight();

		for(PuzzlePiece piece : leftPieces) {
			leftList.addView(createPieceView(piece, left_pieces_container_width));
		}

		for(PuzzlePiece piece : rightPieces) {
			rightList.addView(createPieceView(piece, right_pieces_container_width));
		}

		leftList.setLayoutTransition(new LayoutTransition());
		rightList.setLayoutTransition(new LayoutTransition());

		menuView.setVisibility(View.GONE);
		gameView.setVisibility(View.VISIBLE);
	}

	private void showMenu() {
		menuView.setVisibility(View.VISIBLE);
		gameView.setVisibility(View.INVISIBLE);

		// The back button only makes sense while some pieces are still unplaced.
		boolean game_started = (leftPieces != null && leftPieces.size()>0) || (rightPieces!= null && rightPieces.size()>0);
		menuView.findViewById(R.id.activity_puzzle_back).setVisibility(game_started ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code 0 is the purchase started from showPackPicker; whatever the result, the
			// options flow starts again.
			case 0:
				choosePuzzleOptions();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_puzzle);

		board = (ImageView) findViewById(R.id.puzzle_board);
		leftList = (ViewGroup) findViewById(R.id.puzzle_left_list);
		rightList = (ViewGroup) findViewById(R.id.puzzle_right_list);

		// Seeded with the current time, so each game gets different edges and piece order.
		random = new Random(new Date().getTime());

		gameView = findViewById(R.id.activity_puzzle_game);
		menuView = findViewById(R.id.activity_puzzle_menu);
		widthPicker = (NumberPicker) menuView.findViewById(R.id.activity_puzzle_width);
		// A minimum of 2 keeps both edge tables non-empty for custom sizes.
		widthPicker.setMinValue(2);
		widthPicker.setMaxValue(10);
		heightPicker = (NumberPicker) menuView.findViewById(R.id.activity_puzzle_height);
		heightPicker.setMinValue(2);
		heightPicker.setMaxValue(10);

		selectImage = (ImageView) menuView.findViewById(R.id.activity_puzzle_select);
		selectImage.setImageDrawable(new SvgDrawable(this, "misc/pick.svg"));

		int available_upto = BabyGames.getInstance().getPuzzlePackState();
		// -1 means everything is unlocked, so the random start picture may be any entry.
		if(available_upto == -1) available_upto = imageSources.length;

		selectedImage = imageSources[random.nextInt(available_upto)];
		selectImage.setImageDrawable(createDrawable(selectedImage));
		selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPackPicker(null);
			}
		});

		menuView.findViewById(R.id.activity_puzzle_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedImage==null) {
					Toast.makeText(Puzzle.this, R.string.select_an_image, Toast.LENGTH_SHORT).show();
				} else {
					startGame();
				}
			}
		});

		menuView.findViewById(R.id.activity_puzzle_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the running game without rebuilding it.
				gameView.setVisibility(View.VISIBLE);
				menuView.setVisibility(View.GONE);
			}
		});

		easyButton = menuView.findViewById(R.id.difficulty_easy);
		mediumButton = menuView.findViewById(R.id.difficulty_medium);
		hardButton = menuView.findViewById(R.id.difficulty_hard);
		customButton = menuView.findViewById(R.id.difficulty_custom);
		final View custom_group = menuView.findViewById(R.id.custom_group);

		// Selecting custom hides the presets and shows the size pickers. Clicking custom while it
		// is checked brings the presets back with easy selected. The four setChecked calls leave
		// exactly one button checked.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view == customButton) {
					if(customButton.isChecked()) {
						view = easyButton;
						easyButton.setVisibility(View.VISIBLE);
						mediumButton.setVisibility(View.VISIBLE);
						hardButton.setVisibility(View.VISIBLE);
						custom_group.setVisibility(View.GONE);
					} else {
						easyButton.setVisibility(View.GONE);
						mediumButton.setVisibility(View.GONE);
						hardButton.setVisibility(View.GONE);
						custom_group.setVisibility(View.VISIBLE);
					}
				}
				easyButton.setChecked(view == easyButton);
				mediumButton.setChecked(view == mediumButton);
				hardButton.setChecked(view == hardButton);
				customButton.setChecked(view == customButton);
			}
		};
		easyButton.setOnClickListener(l);
		mediumButton.setOnClickListener(l);
		hardButton.setOnClickListener(l);
		customButton.setOnClickListener(l);
		easyButton.setChecked(true);

		board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With both lists empty the puzzle is done, so a tap starts a new one; otherwise
				// it opens the menu.
				if(leftPieces.size()==0 && rightPieces.size()==0) {
					choosePuzzleOptions();
				} else {
					showMenu();
				}
			}
		});

		board.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View dragged_over_image_view, DragEvent event) {
				switch(event.getAction()) {
					// Returning true here is what makes the board receive the later ACTION_DROP.
					case DragEvent.ACTION_DRAG_STARTED:
						break;

					case DragEvent.ACTION_DROP:
						String piece_index_str = event.getClipData().getItemAt(0).getText().toString();
						int piece_index = Integer.parseInt(piece_index_str);
						PuzzlePiece piece = pieces.get(piece_index);

						// the drop must land in the piece's own cell
						int column = (int) ((event.getX() - dragged_over_image_view.getPaddingLeft()) / pieceWidth);
						int row = (int) ((event.getY() - dragged_over_image_view.getPaddingTop()) / pieceHeight);
						// Padding is removed before dividing: with 10 pixels of padding and
						// 100-pixel cells, a drop at x = 255 gives column 2.
						if(column == piece.column && row == piece.row) {
							BabyGames.vibrateFeedback();

							Canvas board_canvas = new Canvas(boardBitmap);
							// Placed at the cell origin minus the margins, matching how the piece
							// bitmap was built, so its tabs overlap the neighbouring cells.
							board_canvas.drawBitmap(piece.bitmap,
									piece.column * pieceWidth - marginX,
									piece.row * pieceHeight - marginY,
									null);

							board.invalidate();

							int index;
							ViewGroup container;
							// The list and its container share order, so removing the same index
							// from both keeps them in step.
							if(leftPieces.contains(piece)) {
								index = leftPieces.indexOf(piece);
								leftPieces.remove(index);
								container = leftList;
							} else {
								index = rightPieces.indexOf(piece);
								rightPieces.remove(index);
								container = rightList;
							}
							container.removeViewAt(index);

							// A different sound marks the last piece placed.
							if(leftPieces.size() == 0 && rightPieces.size() == 0) {
								BabyGames.getInstance().playSound(R.raw.polaris);
							} else {
								BabyGames.getInstance().playSound(R.raw.europa_good);
							}
						} else {
							BabyGames.getInstance().playSound(R.raw.altair_bad);
						}
						break;

					default:
						// Any other drag event returns false.
						return false;
				}

				return true;
			}
		});

		choosePuzzleOptions();
	}
}
