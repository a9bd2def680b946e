/*
 * Handles the auth dialog's decline button. In the restricted case it only raises a notice and
 * leaves the auth dialog open, so play cannot continue without verifying. Otherwise it may warn
 * with a toast, records the onAuthCancel event and dismisses the dialog.
 */
package com.mellador.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mellador.common.utils.AppContext;

class NotAuthClickListener implements View.OnClickListener {
    final ShowAuthDialogTask owner;

    NotAuthClickListener(ShowAuthDialogTask owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.isRestrict) {
            new AlertDialog.Builder(owner.act).setMessage("您需要实名认证后才能继续游戏。").setPositiveButton("确定", new ConfirmDismissListener(this)).create().show();
            return;
        }
        if (owner.showToast) {
            Toast.makeText(owner.act, "未验证玩家只有1小时体验时间", Toast.LENGTH_LONG).show();
        }
        AppContext.trackEvent("onAuthCancel");
        owner.limiter.authDialog.dismiss();
    }

}
