/*
 * Runs the parent settings screen from the preferences XML. It hides options the device cannot
 * use, puts unlocking lock task mode and the store link behind AppUtils' password dialog, and
 * shows a bundled about page in a WebView dialog. The pref_locked value it stores is what Main
 * reads on creation to enter or leave lock task mode.
 */
package net.aldaro.baby_games.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Method;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.billing.BillingHelper;

@SuppressWarnings("deprecation")
public class Parent extends PreferenceActivity {
	private BillingHelper billingHelper;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BG", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no billingHelper the result is dropped here without reaching super; otherwise the
		// helper gets first chance and super sees only results it did not handle.
		if (billingHelper == null) {
			return;
		}

        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
		}
        else {
			Log.d("BG", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		addPreferencesFromResource(R.xml.preferences);
		
		PreferenceScreen main = (PreferenceScreen) findPreference(getString(R.string.pref_cat_main));
		
		// Hide vibrate option if no vibrator is available
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// hasVibrator is called through reflection; if lookup or call fails, including when no
		// Vibrator service is returned, the exception is swallowed and the vibrate option stays.
		try {
			Class<? extends Vibrator> c = vibrator.getClass();
			Method method = c.getMethod("hasVibrator");
			Boolean vibratorAvailable = (Boolean) method.invoke(vibrator);
			if(!vibratorAvailable) {
				main.removePreference(main.findPreference(getString(R.string.pref_feedback_vibrate)));
			}
		} catch (Exception e) {
			// hasVibrator() not available
		}

		final CheckBoxPreference lockedPref = (CheckBoxPreference) findPreference(
				getString(R.string.pref_locked));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lockedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // isChecked still holds the old value here, so true means the user is
                    // unchecking, which needs the password.
                    if (lockedPref.isChecked()) {
                        AppUtils.showPasswordDialog(Parent.this, R.string.dialog_parent_title, new AppUtils.PasswordListener() {
                            @Override
                            public void onPasswordCorrect() {
                                try {
                                    stopLockTask();
                                } catch (Exception e) {
                                    // lock task mode could not be changed
                                }
                                SharedPreferences sharedPreferences =
                                        PreferenceManager.getDefaultSharedPreferences(Parent.this);
                                // commit writes synchronously, so Main sees false on its next
                                // onCreate; setChecked below updates the box without calling this
                                // listener again.
                                sharedPreferences.edit().putBoolean(getString(R.string.pref_locked), false).commit();

                                lockedPref.setChecked(false);
                            }

                            @Override
                            public void onPasswordWrong() {
                                Toast.makeText(Parent.this, R.string.wrong_result, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                        // Returning false keeps the box checked until onPasswordCorrect clears it.
                        return false;
                    } else {
                        // Checking needs no password: lock task starts now and returning true lets
                        // the preference store true.
                        startLockTask();
                        return true;
                    }

                }
            });
        } else {
            // Below Lollipop lock task mode does not exist, so the option is removed.
            main.removePreference(lockedPref);
        }
			
		findPreference(getString(R.string.pref_rate)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppUtils.showPasswordDialog(Parent.this, R.string.dialog_parent_title, new AppUtils.PasswordListener() {

					@Override
					public void onPasswordCorrect() {
						// lock task mode only exists on Lollipop and later
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// Lock task mode is left before opening the store, since while it is
							// on the system blocks launching other apps.
							stopLockTask();
						}
						
						// The market URI names this app's package, and the chooser lets the user
						// pick which app handles it.
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=" + Parent.this.getPackageName()));
			            startActivity(Intent.createChooser(intent, null));
					}

					@Override
					public void onPasswordWrong() {
					}

					@Override
					public void onCancelled() {
					}
				});
				
				return true;
			}
		});
		
		findPreference(getString(R.string.pref_about)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {				
	            AlertDialog.Builder builder = new AlertDialog.Builder(Parent.this);
	            WebView webView = new WebView(Parent.this);
	            webView.loadUrl("file:///android_asset/about/index.html");
	            builder.setView(webView);
	            builder.setPositiveButton(android.R.string.ok, null);
	            builder.show();
	            
	            return true;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is disposed before the reference is dropped; the null check covers a helper
		// that is absent.
		if(billingHelper != null) billingHelper.dispose();
		billingHelper = null;
	}
}
