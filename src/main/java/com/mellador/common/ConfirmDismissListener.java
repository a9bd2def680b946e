/*
 * Closes only the notice alert raised over the restricted auth dialog, leaving the auth dialog
 * itself open.
 */
package com.mellador.common;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
    private final NotAuthClickListener owner;

    ConfirmDismissListener(NotAuthClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
