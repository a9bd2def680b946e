package com.mellador.common;

import android.view.View;

/**
 * The button of the dialog built by TimeLimitDialogTask. It dismisses the shared
 * CommonSdk.alertDialog without finishing any activity, and leaves the instance in place for
 * reuse.
 */
class TimeLimitDismissClickListener implements View.OnClickListener {

    final TimeLimitDialogTask parent;

    TimeLimitDismissClickListener(TimeLimitDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        if (CommonSdk.alertDialog != null) {
            CommonSdk.alertDialog.dismiss();
        }
    }
}
