/*
 * Tests reach the returned dialog, already showing, through ShadowDialog.getLatestDialog.
 */
package com.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Stand-in for the SDK's dialog helper, which can't be had here: a plain AlertDialog holding the
 * view.
 */
public class DialogHelper {

    public static AlertDialog showDialog(Activity activity, View view) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        return dialog;
    }
}
