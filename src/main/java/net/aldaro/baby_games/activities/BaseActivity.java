/*
 * Shared base for the game screens. On creation it sends the volume keys to the music stream. When
 * both allowAds() and the app object agree, it also initializes mobile ads and starts loading one
 * interstitial, which onBackPressed shows if it has loaded before closing the screen. Its
 * permission helper either reports that everything is already granted or starts a request whose
 * outcome arrives later through onRequestPermissionsResult, where requireGrants can turn any
 * denial into a toast and a finished activity.
 */
package net.aldaro.baby_games.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;

public class BaseActivity extends Activity {
    private InterstitialAd interstitialAd;

    /**
     * The array is sized to the list, so toArray fills it in place.
     */
    private static String[] toStringArray(List<String> list) {
        String[] permissionsRequested = new String[list.size()];
        list.toArray(permissionsRequested);
        return permissionsRequested;
    }

    /**
     * Hook for subclasses; returning false skips both the ad load in onCreate and the interstitial
     * on back.
     */
    protected boolean allowAds() {
        return true;
    }

    /**
     * Returns true when no entry equals PERMISSION_DENIED, so an empty array counts as granted;
     * otherwise it shows the given string resource as a long toast and finishes the activity.
     */
    protected boolean requireGrants(int[] grantResults, int message) {
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            return true;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
        return false;
    }

    // Display rationale before asking for permission when required
    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPermissionsWithRationale(String[] permissions, final int[] rationales, final int requestCode) {
        // Below API 23 permissions are granted at install time, so the method falls through to
        // return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            ArrayList<String> permissionsToExplain = new ArrayList<>();
            for (String permission : permissions) {
                // Granted permissions are dropped; denied ones are split by whether the platform
                // wants an explanation shown first.
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        permissionsToExplain.add(permission);
                    } else {
                        permissionsToRequest.add(permission);
                    }
                }
            }
            if (permissionsToExplain.size() == 0) {
                if (permissionsToRequest.size() > 0) {
                    final String[] permissionArray = toStringArray(permissionsToRequest);
                    // Returns false because the answer comes asynchronously through
                    // onRequestPermissionsResult with this requestCode.
                    requestPermissions(permissionArray, requestCode);
                    return false;
                }
                // permissions already granted
                return true;
            }

            // request all denied permissions together, after showing the rationale

            permissionsToRequest.addAll(permissionsToExplain);
            // Once any permission needs a rationale, every denied one goes into a single request,
            // with those needing no rationale first.
            final String[] permissionArray = toStringArray(permissionsToRequest);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.pr_t));
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(getString(R.string.pr_s));
            for (int i=0; i<permissionArray.length; ++i) {
                String permission = permissionArray[i];
                // Keeps the text after the last dot, e.g. "android.permission.CAMERA" becomes
                // "CAMERA"; a name with no dot stays whole because lastIndexOf returns -1.
                permission = permission.substring(1 + permission.lastIndexOf('.'));
                SpannableString ss = new SpannableString(permission);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, permission.length(), 0);
                // The rationale is looked up by the permission's position in the caller's array,
                // so rationales must be parallel to permissions.
                s.append("\n\n \u2022 ").append(ss).append('\n').append(getString(rationales[Arrays.asList(permissions).indexOf(permissionArray[i])]));
            }
            builder.setMessage(s);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(permissionArray, requestCode);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling builds a result with every permission denied, so the caller's
                    // result handler runs just as after a refusal in the system dialog.
                    int[] results = new int[permissionArray.length];
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    onRequestPermissionsResult(requestCode, permissionArray, results);
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowAds() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // finish runs whether or not an ad was shown.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (allowAds() && BabyGames.getInstance().shouldShowAd()) {
            // interstitialAd stays null when this branch is skipped, which onBackPressed checks
            // before using it.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
