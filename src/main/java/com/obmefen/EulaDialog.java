/*
 * Shows a cancelable dialog whose message is the EULA asset, with one Ok button that dismisses it.
 * readEula reads the file line by line and turns a read failure into an empty message. Its finally
 * block closes the reader on every path.
 */
package com.obmefen;

import android.app.Activity;
import android.app.AlertDialog;

import com.specialapp.discolights.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaDialog {

    /**
     * Accepts null and swallows IOException, so the close in finally cannot replace readEula's
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    static boolean showEula(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.eula_title);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DismissClickListener());
        builder.setMessage(readEula(activity));// The method which will read the license from the file
        builder.create().show();
        // Always returns true once the dialog has been shown.
        return true;
    }

    private static CharSequence readEula(Activity activity) {
        // Starts as null so the finally block closes only a reader that was actually opened.
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            StringBuilder buffer = new StringBuilder();
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                // Every line, including the last, gets a '\n', so non-empty text ends with a
                // newline.
                buffer.append(line).append('\n');
            }
            // The StringBuilder itself is returned as the CharSequence message.
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }
}
