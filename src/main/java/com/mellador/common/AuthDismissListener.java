/*
 * When the auth dialog closes, this resumes play-time counting. Outside restrict mode it also
 * records the AUTH_DISMISSED privacy state.
 */
package com.mellador.common;

import android.content.DialogInterface;

import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrivacyState;

class AuthDismissListener implements DialogInterface.OnDismissListener {

    final ShowAuthDialogTask owner;

    AuthDismissListener(ShowAuthDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Counting resumes in both modes; only the privacy state depends on isRestrict.
        owner.limiter.startCounting();
        if (!owner.isRestrict) {
            AppContext.setPrivacyState(PrivacyState.AUTH_DISMISSED);
        }
    }
}
