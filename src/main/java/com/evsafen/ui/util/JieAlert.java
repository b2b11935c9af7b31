/*
 * Builds AlertDialogs on JieActivity.currentActivity and reports the user's choice to a
 * JieCallback as an integer. In show, the negative button gives 0, the positive button 1 and a
 * cancel -1; in showItems, a tap gives the item's index and a cancel gives -1. An empty title,
 * message or button text leaves that part out of the dialog.
 */
package com.evsafen.ui.util;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

public class JieAlert {

    /**
     * The cancel label becomes the negative button (0) and the OK label the positive button (1).
     */
    public static void showConfirm(String title, String message, JieCallback callback) {
        JieAlert.show(title, message, JieResource.getString(R.string.cancel), JieResource.getString(R.string.ok), callback);
    }

    public static void show(String title, String message, String negativeText, String positiveText, JieCallback callback) {

        // A current activity must be set, and like any Android dialog it has to be shown from the
        // UI thread.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(JieActivity.currentActivity);

        if (!JieStringTools.isEmpty(title)) {
            alertDialog.setTitle(title);
        }

        if (!JieStringTools.isEmpty(message)) {
            alertDialog.setMessage(message);
        }

        if (!JieStringTools.isEmpty(negativeText)) {
            alertDialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onComplete(0);
                }
            });
        }

        if (!JieStringTools.isEmpty(positiveText)) {
            alertDialog.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onComplete(1);
                }
            });
        }

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onComplete(-1);
            }
        });

        // Back presses and outside taps do not close this dialog, so the result comes from a
        // button.
        alertDialog.setCancelable(false);

        alertDialog.create().show();
    }

    public static void showItems(String title, String[] items, JieCallback callback) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(JieActivity.currentActivity);

        if (!JieStringTools.isEmpty(title)) {
            alertDialog.setTitle(title);
        }

        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onComplete(which);
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onComplete(-1);
            }
        });

        // Unlike show, this list can be dismissed with back or an outside tap, which reports -1.
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }
}
