/*
 * Receives the outcome of the permission request. Grant and retry record their privacy state, and
 * grant also notifies CommonSdk.permissionCallback. Then, with test auth on, each either stops at
 * the first-enter tips or starts counting. Otherwise it initializes ads through reflection and
 * reports entering the game. Denial only records its state.
 */
package com.mellador.common;

import com.mellador.common.listener.PermissionGrantedListener;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrivacyState;

import java.lang.reflect.Method;

final class PermissionGrantCallback extends PermissionGrantedListener {

    @Override
    public void onPermissionsGranted() {
        AppContext.setPrivacyState(PrivacyState.PERMISSION_GRANTED);
        if (CommonSdk.permissionCallback != null) {
            CommonSdk.permissionCallback.onRequestPermissionsSuccess();
        }
        if (BaseApplication.getInstance().isTestAuth()) {
            // When the first-enter tips are shown, entry is reported and the method returns, so
            // counting is not started and initAdv is not called on this path.
            if (PlayTimeLimiter.getInstance().checkFirstEnterTips()) {
                CommonSdk.reportEnterGame();
                return;
            }
            PlayTimeLimiter.getInstance().startCounting();
        }
        try {
            Method m = Class.forName("com.mellador.unionsdk.UnionSdkUtils").getMethod("initAdv");
            m.invoke(null);
            // This report sits after invoke in the same try, so entry is not reported here if
            // UnionSdkUtils or initAdv fails.
            CommonSdk.reportEnterGame();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onPermissionsDenied() {
        AppContext.setPrivacyState(PrivacyState.PERMISSION_DENIED);
    }

    @Override
    public void onPermissionsRetry() {
        AppContext.setPrivacyState(PrivacyState.PERMISSION_RETRY);
        // Retry follows the same test-auth and ad steps as a grant, but does not notify
        // permissionCallback.
        if (BaseApplication.getInstance().isTestAuth()) {
            if (PlayTimeLimiter.getInstance().checkFirstEnterTips()) {
                CommonSdk.reportEnterGame();
                return;
            }
            PlayTimeLimiter.getInstance().startCounting();
        }
        try {
            Method m = Class.forName("com.mellador.unionsdk.UnionSdkUtils").getMethod("initAdv");
            m.invoke(null);
            CommonSdk.reportEnterGame();
        }
        catch (Exception ex) {
        }
    }
}
