/*
 * Pauses play-time counting as soon as the auth dialog appears and, unless the dialog is the
 * restricted variant, posts InitAdvTask to the main handler.
 */
package com.mellador.common;

import android.content.DialogInterface;

class AuthDialogShowListener implements DialogInterface.OnShowListener {
    final ShowAuthDialogTask owner;

    AuthDialogShowListener(ShowAuthDialogTask owner) {
        this.owner = owner;
    }

    public void onShow(DialogInterface dialog) {
        owner.limiter.pauseCounting();
        if (!owner.isRestrict) {
            // 初始化对应的广告
            CommonSdk.getInstance().getMainHandler().post(new InitAdvTask(this));
        }
    }

}
