/*
 * Resumes the limiter's counting when the play-time dialog closes. It pairs with
 * PlayTimeShowListener, which pauses counting on show.
 */
package com.mellador.common;

import android.content.DialogInterface;

class PlayTimeDismissListener implements DialogInterface.OnDismissListener {

    final PlayTimeLimitDialogTask parent;

    PlayTimeDismissListener(PlayTimeLimitDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parent.manager.startCounting();
    }
}
