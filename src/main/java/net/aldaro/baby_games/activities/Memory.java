/*
 * Runs a memory pairs game: a difficulty menu picks a grid size, dealCards fills the grid with
 * shuffled pairs of SVG images listed from the memory assets folder, and taps on Card views build
 * a two-card selection in firstCard and secondCard. Once two cards are face up, flipBackRunnable
 * or a third tap calls resolvePair, which hides a matched pair or turns a mismatch face down, then
 * clears the selection. When pendingCards reaches zero the same level is dealt again after the
 * match fade.
 */
package net.aldaro.baby_games.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class Memory extends BaseActivity implements View.OnClickListener {
	private static class GridSize {
		int rows, columns;
		public GridSize(int rows, int columns) {
			this.rows = rows;
			this.columns = columns;
		}
	}

	/**
	 * Each grid has an even cell count (6, 12, 20, 24, 28, 42), so every cell gets one card of a
	 * pair; onClick selects indices 0, 2 and 4.
	 */
	private static GridSize[] levels = new GridSize[] {
		new GridSize(3, 2),
		new GridSize(4, 3),
		new GridSize(5, 4),
		new GridSize(6, 4),
		new GridSize(7, 4),
		new GridSize(7, 6),
		};

	private String[] cardNames;
	private HashMap<String, SvgDrawable> svgCache;
	private LinearLayout cardsContainer;
	private Card firstCard;
	private Card secondCard;
	private int pendingCards;
	private Animation matchAnimation;
	private int level;
	private View menu;
	
	private Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Kept as one field so onCardClicked can cancel the pending resolve with removeCallbacks when
	 * a third card is tapped.
	 */
	private Runnable flipBackRunnable = new Runnable() {
		@Override
		public void run() {
			resolvePair();
		}
	};
	
	private void startLevel(int level) {
		menu.setVisibility(View.GONE);
		menu.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		this.level = level;
		dealCards();
	}
	
	private void onCardClicked(Card card) {
		// Ignores taps on matched cards, which are INVISIBLE, and on a card already in the current
		// selection, so a card cannot pair with itself.
		if(card.getVisibility() != View.VISIBLE || firstCard == card || secondCard == card) return;
		
		card.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		if(firstCard == null) {
			firstCard = card;
			card.showFront();			
			return;
		}
		
		if(secondCard == null) {
			secondCard = card;
			card.showFront();			

			boolean match = firstCard.getTag().equals(secondCard.getTag());
			if(match) {
				// pendingCards is not yet reduced for this pair, so a value of 2 means this match
				// clears the board and gets polaris instead of europa_good.
				BabyGames.getInstance().playSound(pendingCards == 2 ? R.raw.polaris : R.raw.europa_good);
			} else {
				cardsContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						BabyGames.getInstance().playSound(R.raw.altair_bad);
						
					}
				}, getResources().getInteger(R.integer.card_flip_time_full));
			}
			
			// Matches resolve after 500 ms, mismatches stay visible for 2000 ms, unless a third
			// tap resolves them sooner.
			cardsContainer.postDelayed(flipBackRunnable, match ? 500 : 2000);
			
		} else {
			// A third tap while a pair is showing cancels the timer, resolves the pair now, then
			// re-enters with both picks null so this card becomes the new first card.
			cardsContainer.removeCallbacks(flipBackRunnable);
			resolvePair();
			onCardClicked(card);
		}
	}
	
	private void resolvePair() {
		if(firstCard.getTag().equals(secondCard.getTag())) {
			// INVISIBLE keeps each card's slot so the rest of the grid stays put; the
			// Card.setVisibility override also ends any running flip.
			firstCard.setVisibility(View.INVISIBLE);
			firstCard.startAnimation(matchAnimation);
			secondCard.startAnimation(matchAnimation);
			secondCard.setVisibility(View.INVISIBLE);
			pendingCards -= 2;
			
			// Waiting for matchAnimation's duration, 1000 ms from onCreate, lets the last pair's
			// fade finish before the grid is rebuilt.
			if(pendingCards == 0) {
				// level finished
				cardsContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						dealCards();
					}
				}, matchAnimation.getDuration());
			}
			
		} else {
			firstCard.showBack();
			secondCard.showBack();
		}
		
		firstCard = null;
		secondCard = null;
	}
	
	private void dealCards() {
		GridSize gs = levels[level];
		int cardRows = gs.rows;
		int cardColumns = gs.columns;
		
		cardsContainer.removeAllViews();
		// With weightSum equal to the row count and each row at height 0 and weight 1, rows share
		// the height equally; columns split width the same way.
		cardsContainer.setWeightSum(cardRows);

		// choose cards randomly
		int totalCards = cardRows * cardColumns;
		pendingCards = totalCards;
		ArrayList<String> imagesNames = new ArrayList<>(totalCards);
		{
			ArrayList<String> available = new ArrayList<>(Arrays.asList(cardNames));

			// Drawing without replacement keeps pairs distinct; cardNames needs at least
			// totalCards/2 names, 14 for the 7x4 grid, or nextInt(0) throws
			// IllegalArgumentException.
			for(int i = 0; i < totalCards / 2; i ++) {
				int index = random.nextInt(available.size());
				String p = available.get(index);
				available.remove(index);
				imagesNames.add(p);
				imagesNames.add(p);
			}
		}
		
		SvgDrawable backImage = new SvgDrawable(this, cardNames[random.nextInt(cardNames.length)]);
		ArrayList<Card> cards = new ArrayList<>(totalCards);
		
		for(int r = 0; r < cardRows; r ++) {
			LinearLayout row = new LinearLayout(this);
			row.setWeightSum(cardColumns);
			cardsContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			for(int c = 0; c < cardColumns; c ++) {
				Card card = new Card(this, null);
				card.setOnClickListener(this);
				
				// remove(Object) drops only the first equal string, so the pair's other copy stays
				// for a later cell; after the last cell the list is empty.
				String imageName = imagesNames.get(random.nextInt(imagesNames.size()));
				card.setTag(imageName);
				imagesNames.remove(imageName);
				
				// Front drawables are cached by name across deals, so both cards of a pair share
				// one SvgDrawable instance.
				SvgDrawable frontImage = svgCache.get(imageName);
				if(frontImage == null) {
					frontImage = new SvgDrawable(this, imageName);
					svgCache.put(imageName, frontImage);
				}
				
				card.setBackImage(backImage);
				card.setFrontImage(frontImage);
				
				cards.add(card);
				row.addView(card, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int newLevel;
		switch(v.getId()) {
		case R.id.difficulty_easy: newLevel = 0; break;
		case R.id.difficulty_medium: newLevel = 2; break;
		case R.id.difficulty_hard: newLevel = 4; break;
		// Any other view is cast to Card; only the three difficulty buttons and the cards register
		// this listener.
		default: onCardClicked((Card) v); return;
		}
		
		startLevel(newLevel);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory);
		cardsContainer = (LinearLayout) findViewById(R.id.memory_cards_container);
		
		matchAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		matchAnimation.setDuration(1000);
		
		cardNames = AppUtils.listAssets(this, "memory");
		svgCache = new HashMap<>(cardNames.length);

		menu = findViewById(R.id.memory_menu);
		menu.findViewById(R.id.difficulty_easy).setOnClickListener(this);
		menu.findViewById(R.id.difficulty_medium).setOnClickListener(this);
		menu.findViewById(R.id.difficulty_hard).setOnClickListener(this);
	}
	
	
	public static class Card extends FrameLayout {
		private final Animator frontInAnimator;
		private final Animator frontOutAnimator;
		private final Animator backInAnimator;
		private final Animator backOutAnimator;
		private boolean faceDown = true;
		private SvgDrawableView backView;
		private SvgDrawableView frontView;

		public Card(Context context, AttributeSet attrs) {
			super(context, attrs);
			inflate(context, R.layout.card_flip, this);
			backView = (SvgDrawableView) findViewById(R.id.back);
			frontView = (SvgDrawableView) findViewById(R.id.front);
			
			frontInAnimator = new AnimatorInflater().loadAnimator(context, R.animator.card_flip_left_in);
			frontOutAnimator = new AnimatorInflater().loadAnimator(context, R.animator.card_flip_left_out);
			backInAnimator = new AnimatorInflater().loadAnimator(context, R.animator.card_flip_right_in);
			backOutAnimator = new AnimatorInflater().loadAnimator(context, R.animator.card_flip_right_out);
		}
		
		public void showBack() {
			backInAnimator.setTarget(backView);
			backOutAnimator.setTarget(frontView);
			backInAnimator.start();
			backOutAnimator.start();
			faceDown = true;
		}
		
		public void showFront() {
			frontInAnimator.setTarget(frontView);
			frontOutAnimator.setTarget(backView);
			frontInAnimator.start();
			frontOutAnimator.start();
			faceDown = false;
		}
		
		public void setBackImage(SvgDrawable drawable) {
			drawable.setShadowColor(0xff7a07a0);
			drawable.setShadowEnabled(true);
			backView.setImageDrawable(drawable);
		}
		
		public void setFrontImage(Drawable drawable) {
			frontView.setImageDrawable(drawable);
		}

		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			
			// cancel animations
			frontInAnimator.end();
			frontOutAnimator.end();
			backInAnimator.end();
			backOutAnimator.end();
		}
	}
}
