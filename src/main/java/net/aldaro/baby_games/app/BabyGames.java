/*
 * Holds app-wide state for the games behind a static singleton: feedback settings, cached
 * ownership of two purchasable packs, a text-to-speech engine and an ad counter. onCreate sets the
 * singleton, loads preferences and re-reads them whenever a preference changes, starts billing and
 * creates the speech engine. Pack ownership is first read from a small JSON file, then refreshed
 * from the billing inventory once setup succeeds, and each refresh rewrites that file so the next
 * launch starts from the last known state.
 */
package net.aldaro.baby_games.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.billing.BillingHelper;
import net.aldaro.baby_games.billing.BillingResult;
import net.aldaro.baby_games.billing.Inventory;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyGames extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set at the start of onCreate and cleared in onTerminate; getInstance returns null outside
	 * that span.
	 */
	private static BabyGames instance;

	private SharedPreferences preferences;
	private Vibrator vibrator;
	private boolean soundEnabled;

	private String publicKey;

	private BillingHelper billing;

	private boolean fillPackOwned;
	private boolean puzzlePackOwned;

	private TextToSpeech tts;

	private int adCounter;

	public interface ProductListener {
		void onProductResult(String productId, boolean ok);
	}

	public static BabyGames getInstance() {
		return instance;
	}

	public static void vibrateFeedback() {
		BabyGames.getInstance().vibrate();
	}

	/**
	 * Vibration and the click sound are independent: each runs only if loadPreferences enabled it.
	 */
	private void vibrate() {
		if (vibrator != null) {
			vibrator.vibrate(70);
		}
		if (soundEnabled) {
			playSound(R.raw.ariel);
		}
	}

	/**
	 * Cached ownership is loaded first so pack checks work before the asynchronous setup finishes;
	 * the callback only queries purchases if setup succeeded and billing still exists.
	 */
	private void setupBilling() {
		loadProducts();
		billing = new BillingHelper(this, getPublicKey());
		billing.enableDebugLogging(false);
		billing.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					return;
				}
				if (billing == null) {
					return;
				}
				checkPurchases(null);
			}
		});
	}

	private File getProductsFile() {
		return new File(getFilesDir(), "products");
	}

	/**
	 * Both flags reset to false first; because getBoolean throws on a missing key, a file lacking
	 * the fill-pack key leaves both false, while one lacking only the puzzle key keeps the fill
	 * result.
	 */
	private void loadProducts() {
		File f = getProductsFile();
		fillPackOwned = false;
		puzzlePackOwned = false;
		if (f.exists()) {
			JSONObject json = AppUtils.readJson(f);
			if (json != null) {
				try {
					fillPackOwned = json.getBoolean(getString(R.string.iab_fill_pack_1));
					puzzlePackOwned = json.getBoolean(getString(R.string.iab_puzzle_pack_1));
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Each call gets its own MediaPlayer, released when playback completes, so overlapping sounds
	 * do not share a player.
	 */
	public void playSound(int soundRes) {
		final MediaPlayer mp = MediaPlayer.create(this, soundRes);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp1) {
				mp.release();
			}
		});
		mp.start();
	}

	/**
	 * Any write failure is swallowed, leaving the in-memory flags updated but the file as it was.
	 */
	public void saveProductOwned(String sku, boolean ok) {
		if (sku.equals(getString(R.string.iab_fill_pack_1))) {
			fillPackOwned = ok;
		} else if (sku.equals(getString(R.string.iab_puzzle_pack_1))) {
			puzzlePackOwned = ok;
		}

		File f = getProductsFile();
		JSONObject json = new JSONObject();
		try {
			// the file is rewritten as a whole, so keep both products in it
			json.put(getString(R.string.iab_fill_pack_1), fillPackOwned);
			json.put(getString(R.string.iab_puzzle_pack_1), puzzlePackOwned);
			json.put(sku, ok);
			AppUtils.writeText(json.toString(), f);
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing, and never calls the listener, until billing setup is done; on success it saves
	 * and reports the fill pack, then the puzzle pack, in that order.
	 */
	public void checkPurchases(final ProductListener listener) {
		if (billing != null && billing.isSetupDone()) {
			ArrayList<String> list = new ArrayList<String>();
			final String fillPackId = getString(R.string.iab_fill_pack_1);
			final String puzzlePackId = getString(R.string.iab_puzzle_pack_1);
			list.add(fillPackId);
			list.add(puzzlePackId);

			billing.queryInventoryAsync(true, list, new BillingHelper.InventoryListener() {
				@Override
				public void onInventoryLoaded(BillingResult result, Inventory inventory) {
					if (result.isFailure()) {
						return;
					}

					boolean fillPackOwned = inventory.getPurchase(fillPackId) != null;
					boolean puzzlePackOwned = inventory.getPurchase(puzzlePackId) != null;

					saveProductOwned(fillPackId, fillPackOwned);
					if (listener != null) {
						listener.onProductResult(fillPackId, fillPackOwned);
					}

					saveProductOwned(puzzlePackId, puzzlePackOwned);
					if (listener != null) {
						listener.onProductResult(puzzlePackId, puzzlePackOwned);
					}
				}
			});
		}
	}

	/**
	 * Vibration is on by default and sound off by default; the reflective hasVibrator check drops
	 * the vibrator on devices without one, and if that lookup throws the vibrator is kept.
	 */
	public void loadPreferences() {
		if (preferences.getBoolean(getString(R.string.pref_feedback_vibrate), true)) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			try {
				Method hasVibrator = vibrator.getClass().getMethod("hasVibrator");
				boolean hasV = (Boolean) hasVibrator.invoke(vibrator);
				if (!hasV) {
					vibrator = null;
				}
			} catch (Exception e) {
			}
		} else {
			vibrator = null;
		}

		soundEnabled = preferences.getBoolean(getString(R.string.pref_feedback_sound), false);
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Returns Activity.RESULT_OK when owned and a pack-specific non-OK code otherwise.
	 */
	public int getFillPackState() {
		return fillPackOwned ? Activity.RESULT_OK : 12;
	}

	public int getPuzzlePackState() {
		return puzzlePackOwned ? Activity.RESULT_OK : 13;
	}

	public String getPublicKey() {
		if (publicKey == null) {
			publicKey = "YOUR_BASE64_LICENSE_KEY";
		}
		return publicKey;
	}

	public TextToSpeech getTts() {
		return tts;
	}

	/**
	 * The counter runs 1 to 6 and then wraps to 0, so only every seventh call returns true.
	 */
	public boolean shouldShowAd() {
		adCounter++;
		if (adCounter == 7) {
			adCounter = 0;
		}
		return adCounter == 0;
	}
	
	@Override
	public void onCreate() {
		// Set before super.onCreate so getInstance already works during the rest of startup.
		instance = this;
		super.onCreate();

		adCounter = 0;

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		loadPreferences();
		
		setupBilling();

		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Uses English when the language string resource is exactly "English" and the
				// device locale otherwise.
				tts.setLanguage(getString(R.string.language).equals("English") ? Locale.ENGLISH : Locale.getDefault());
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		loadPreferences();
	}
	
	/**
	 * Undoes onCreate's registration, shuts the speech engine down and clears the singleton.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
    	preferences.unregisterOnSharedPreferenceChangeListener(this);
    	tts.shutdown();
		instance = null;
	}
}
