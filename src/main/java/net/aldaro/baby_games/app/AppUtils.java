/*
 * Static helpers used across the app: a multiplication-question dialog that reports the result
 * through PasswordListener, asset listing, UTF-8 text and JSON file reading and writing, and
 * screenshot capture. The helpers share no state, and each call stands alone. Most failures are
 * swallowed and become empty or null results. writeText is the exception and rethrows. The dialog
 * and screenshot helpers report back through callbacks, and saveScreenshot delivers its result to
 * FileCallback on the main thread after the background work.
 */
package net.aldaro.baby_games.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import net.aldaro.baby_games.R;

import org.json.JSONObject;

public class AppUtils {


    /**
     * OK leads to onPasswordCorrect or onPasswordWrong. The Cancel button and cancelling the
     * dialog (back key or outside touch) both lead to onCancelled.
     */
    public static interface PasswordListener {
        public void onPasswordCorrect();
        public void onPasswordWrong();
        public void onCancelled();
    }

    public static void showPasswordDialog(final Context context, int title, final PasswordListener listener){
        final LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Random r = new Random();
        // Each factor is 1 to 4, so the expected answer lies between 1 and 16. The message shows
        // both factors; e.g. 3 and 4 expect the answer 12.
        final int val1 = r.nextInt(4)+1;
        final int val2 = r.nextInt(4)+1;
        // Wrapping the context in the custom style makes the builder and the inflated answer view
        // share the same dialog theme.
        Context dialogContext = new ContextThemeWrapper(context, R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title);
        builder.setMessage(context.getString(R.string.dialog_password_msg, val1, val2));
        View textEntryView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_password, null);
        builder.setView(textEntryView);
        final EditText passwordEditText = (EditText) textEntryView.findViewById(R.id.dialog_password_answer);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean correct;
                try {
                    // Empty or non-numeric input makes parseInt throw. That counts as a wrong
                    // answer instead of crashing the click handler.
                    correct = Integer.parseInt(passwordEditText.getText().toString()) == val1 * val2;
                } catch (Exception e) {
                    correct = false;
                }
                if (correct) {
                    listener.onPasswordCorrect();
                } else {
                    listener.onPasswordWrong();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onCancelled();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns each name under dir prefixed with dir and a slash, sorted as plain strings. E.g. dir
     * "shapes" with entries b.svg and a.svg gives shapes/a.svg, then shapes/b.svg, and "img10"
     * sorts before "img2". An IOException yields an empty array.
     */
    public static String[] listAssets(Context context, String dir) {
        try {
            final String[] list = context.getAssets().list(dir);
            int count = list.length;
            String[] fullPath = new String[count];
            for(int i=0; i<count; i++) {
                fullPath[i] = dir+"/"+list[i];
            }

            Arrays.sort(fullPath);

            return fullPath;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * Returns null when the file cannot be read or its text is not a valid JSON object, so callers
     * must check for null.
     */
    public static JSONObject readJson(File jsonInventoryFile) {
        try {
            return new JSONObject(readText(jsonInventoryFile));
        } catch(Exception e){

        }
        return null;
    }

    /**
     * Sizes the buffer from file.length() and decodes the bytes as UTF-8. Any exception yields
     * null, and an opened stream is closed in the finally block.
     */
    public static String readText(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int length = (int)file.length();
            byte[] data = new byte[length];
            fis.read(data, 0, length);
            return new String(data, "utf-8");
        } catch (Exception e) {

        } finally {
            try { if (fis!=null) {fis.close();} } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Creates missing parent directories first. If opening or writing fails, the partial file is
     * deleted before the IOException is rethrown, so a failed write does not leave a truncated
     * file in place.
     */
    public static void writeText(String text, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            try {
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                fos.write(text.getBytes("utf-8"));
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            try { if (fos!=null) fos.close(); } catch (Exception ignored) { }
        }
    }

    public static interface FileCallback {
        void onFileReady(File file);
    }

    /**
     * Renders source into a white-backed ARGB bitmap on the calling thread, then compresses and
     * saves it in the background. The view must already be laid out, because a zero width or
     * height makes createBitmap throw. The callback receives the saved file, or null if saving
     * failed.
     */
    public static void saveScreenshot(View source, final FileCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with white first stops transparent areas from turning black in the JPEG, which
        // has no alpha channel.
        bitmap.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bitmap);
        source.draw(c);

        final Context context = source.getContext();
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // Output goes to a folder named after the app on external storage. The file name
                // is the current local time in yyyyMMdd_HHmmss form, so two saves within the same
                // second target the same file.
                File outputDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
                outputDir.mkdirs();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String formattedDate = sdf.format(new Date());
                File screenShotFile = new File(outputDir, formattedDate + ".jpg");
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(screenShotFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    // The stream is closed before the broadcast so the scanner sees the complete
                    // file. The second close in the finally block has no effect on an already
                    // closed stream.
                    output.close();

                    // Make the file known to the media scanner
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(screenShotFile);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                    return screenShotFile;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try { if (output!=null) output.close(); } catch (IOException ignored) { }
                }
            }

            @Override
            protected void onPostExecute(File result) {
                callback.onFileReady(result);
            }
        }.execute();
    }
}
