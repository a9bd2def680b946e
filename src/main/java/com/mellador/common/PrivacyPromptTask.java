/*
 * Decides at startup whether to ask for privacy consent. When the stored flag is missing or false,
 * it launches PrivacyActivity with the two links. When the flag is true, it takes the same
 * accepted path as PrivacyAgreeCallback, but without writing the flag again.
 */
package com.mellador.common;

import android.content.Intent;

import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrefsUtil;
import com.mellador.common.utils.PrivacyState;

final class PrivacyPromptTask implements Runnable {

    final String privacyLink;
    final String termsLink;

    PrivacyPromptTask(String privacyLink, String termsLink) {
        this.privacyLink = privacyLink;
        this.termsLink = termsLink;
    }

    @Override
    public void run() {
        try {
            // A missing key reads as false, so a first run always shows the prompt.
            boolean privacyFirst = PrefsUtil.getBoolean("PRIVACY_KEY", false);
            if (!privacyFirst) {
                Intent intent = new Intent(AppContext.getContext(), PrivacyActivity.class);
                // NEW_TASK is needed because the activity is started from AppContext's context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PRIVACY_LINK_KEY", privacyLink);
                intent.putExtra("TERMS_LINK_KEY", termsLink);
                AppContext.getContext().startActivity(intent);
            } else {
                AppContext.setPrivacyState(PrivacyState.PRIVACY_ACCEPTED);
                if (CommonSdk.privacyCallback != null) {
                    CommonSdk.privacyCallback.onPrivacyAccept();
                }
                CommonSdk.getInstance().onPrivacyAccepted();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
