/*
 * Handles agreement in the privacy screen. It records PRIVACY_ACCEPTED, notifies the optional
 * privacy callback and lets CommonSdk continue. It then stores PRIVACY_KEY so that later starts
 * skip the prompt.
 */
package com.mellador.common;

import com.mellador.common.listener.PermissionDeniedListener;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrefsUtil;
import com.mellador.common.utils.PrivacyState;

final class PrivacyAgreeCallback extends PermissionDeniedListener {

    @Override
    public void onPrivacyAgreed() {
        AppContext.setPrivacyState(PrivacyState.PRIVACY_ACCEPTED);
        if (CommonSdk.privacyCallback != null) {
            CommonSdk.privacyCallback.onPrivacyAccept();
        }
        CommonSdk.getInstance().onPrivacyAccepted();
        // The flag is written last; PrivacyPromptTask reads it to decide whether to launch
        // PrivacyActivity again.
        PrefsUtil.putBoolean("PRIVACY_KEY", true);
    }
}
