/*
 * Handles the limit dialog's confirm button. For type 1, the first-enter tips, it clears
 * FIRST_ENTER_TIPS so the tips stop appearing and opens the non-restricted auth dialog. In every
 * case it dismisses the limit dialog.
 */
package com.mellador.common;

import android.view.View;

import com.mellador.common.utils.PrefsUtil;

class DismissClickListener2 implements View.OnClickListener {
    private final ShowLimitDialogTask owner;

    DismissClickListener2(ShowLimitDialogTask owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.type == 1) {
            PrefsUtil.putBoolean(
                    "FIRST_ENTER_TIPS", false);

            owner.limiter.showAuthDialog(false, true);
        }
        owner.limiter.limitDialog.dismiss();
    }

}
