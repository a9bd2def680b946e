/*
 * The play-time dialog's button. It dismisses the shared pending dialog, which restarts counting
 * through PlayTimeDismissListener, then finishes the activity the task was built for.
 */
package com.mellador.common;

import android.view.View;

class PlayTimeExitClickListener implements View.OnClickListener {

    final PlayTimeLimitDialogTask parent;

    PlayTimeExitClickListener(PlayTimeLimitDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        if (parent.manager.pendingDialog != null) {
            parent.manager.pendingDialog.dismiss();
        }
        parent.activity.finish();
    }
}
