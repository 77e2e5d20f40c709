// Stands in for the RateThisApp library (com.kobakei.ratethisapp), which is not served here:
// a small rate dialog with the two calls MainActivity makes.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class RateThisApp {

    private static Callback sCallback;

    private RateThisApp() {
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /**
     * Rate now opens the app's store page; Later and cancelling (back key, touch outside) both
     * report onCancelClicked.
     */
    public static void showRateDialog(final Context context, int themeResId) {
        new AlertDialog.Builder(context, themeResId)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        if (sCallback != null) {
                            sCallback.onYesClicked();
                        }
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the library, which stores an opt-out in its preferences on Rate
                        // now and No, this stub keeps no state and only tells the callback.
                        if (sCallback != null) {
                            sCallback.onNoClicked();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                    }
                })
                .show();
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
