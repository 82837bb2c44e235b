/*
 * Shows the non-cancelable rate prompt, whose buttons update the launch counter in the
 * preferences. Later resets the counter to 0. Rate and donate open an external page and store -1.
 * Because the dialog cannot be cancelled, the user must pick one of the three.
 */
package com.selnovel.android.pctv.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selnovel.android.pctv.R;

import org.jetbrains.annotations.NotNull;

public class DialogHelper {

    private DialogHelper() {
    }

    public static AlertDialog showRateDialog(@NotNull final Context context, @NotNull final PCTVPreferences preferences) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.app_name);
        b.setMessage(R.string.do_you_like_app);
        b.setPositiveButton(R.string.action_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.setStarts(0);
            }
        });

        b.setNeutralButton(R.string.action_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String appPackageName = context.getPackageName();
                    // The package name makes the market URI point at this app's own store listing.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // NO_HISTORY keeps the store activity out of the history stack once it is
                    // left, and NEW_DOCUMENT opens it as its own document task.
                    marketIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException ex) {
                    // A missing store app gets a specific message, while any other exception shows
                    // its own message.
                    Toast.makeText(context, R.string.err_unable_to_start_play_store, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs after the try, so -1 is stored even when the store could not be opened.
                preferences.setStarts(-1);
            }
        });

        b.setNegativeButton(R.string.action_donate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(context.getString(R.string.urlDonate)));
                    context.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // As with rate, -1 is stored whether or not the donate page opened.
                preferences.setStarts(-1);
            }
        });
        b.setCancelable(false);
        b.setIcon(R.drawable.ic_launcher);
        return b.show();
    }
}
