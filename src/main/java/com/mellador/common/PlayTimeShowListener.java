/*
 * Pauses the limiter's counting whenever the play-time dialog is shown, so time with the dialog
 * open is not counted.
 */
package com.mellador.common;

import android.content.DialogInterface;

class PlayTimeShowListener implements DialogInterface.OnShowListener {

    final PlayTimeLimitDialogTask parent;

    PlayTimeShowListener(PlayTimeLimitDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        parent.manager.pauseCounting();
    }
}
