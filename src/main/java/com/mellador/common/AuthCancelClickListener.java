/*
 * Handles the cancel button of the real-name auth dialog. In restrict mode it only stacks an alert
 * that says verification is required, leaving the auth dialog open. Otherwise it may show the
 * one-hour trial toast, tracks onAuthCancel and dismisses the auth dialog, which runs
 * AuthDismissListener.
 */
package com.mellador.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mellador.common.utils.AppContext;

class AuthCancelClickListener implements View.OnClickListener {

    final ShowAuthDialogTask owner;

    AuthCancelClickListener(final ShowAuthDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.isRestrict) {
            new AlertDialog.Builder(owner.act)
                    .setMessage("您需要实名认证后才能继续游戏。")
                    .setPositiveButton("确定", new DismissClickListener(this))
                    .create()
                    .show();
        } else {
            if (owner.showToast) {
                Toast.makeText(owner.act, "未验证玩家只有1小时体验时间", Toast.LENGTH_LONG).show();
            }
            AppContext.trackEvent("onAuthCancel");
            // Dismissing here is what lets counting restart in AuthDismissListener.
            owner.limiter.authDialog.dismiss();
        }
    }
}
