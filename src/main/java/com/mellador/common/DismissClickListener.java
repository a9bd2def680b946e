/*
 * Positive button of the restrict-mode alert. It closes only that alert, so the auth dialog under
 * it stays open.
 */
package com.mellador.common;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final AuthCancelClickListener parent;

    DismissClickListener(final AuthCancelClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
