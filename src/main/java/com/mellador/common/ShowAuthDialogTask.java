/*
 * Builds or refreshes the real-name auth dialog on the UI thread and shows it. The first run
 * inflates the layout into limiter.authDialog and wires its listeners with this task as owner.
 * Later runs reuse that dialog, so only the description text, the decline-button listener and the
 * dismiss listener pick up the new task's isRestrict and showToast.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.common.utils.AppContext;

class ShowAuthDialogTask implements Runnable {

    final PlayTimeLimiter limiter;
    final Activity act;
    final boolean isRestrict;
    final boolean showToast;

    ShowAuthDialogTask(PlayTimeLimiter limiter, final Activity act, final boolean isRestrict, final boolean showToast) {
        this.limiter = limiter;
        this.act = act;
        this.isRestrict = isRestrict;
        this.showToast = showToast;
    }

    public void run() {
        // Skips a missing or finishing activity, since a finishing activity cannot host a new
        // dialog.
        if (act == null) {
            return;
        }
        if (act.isFinishing()) {
            return;
        }
        if (limiter.authDialog == null) {
            View contentView = LayoutInflater.from(act).inflate(
                    R.layout.dlg_auth, null);
            final EditText nameEt = contentView.findViewById(R.id.et_name);
            final EditText idEt = contentView.findViewById(R.id.et_id);

            final TextView nameTipsTv = contentView
                    .findViewById(R.id.tv_name_input_tips);
            final TextView idInputTipsTv = contentView
                    .findViewById(R.id.tv_id_input_tips);
            TextView descriptionTv = contentView.findViewById(R.id.tv_description);
            TextView cancel = contentView.findViewById(R.id.btn_not_auth);
            TextView confirm = contentView.findViewById(R.id.btn_submit);
            if (isRestrict) {
                descriptionTv.setText("您的游戏体验时间已经到期，感谢您对本游戏的支持。如想继续使用游戏服务，请进行实名注册。");
            } else {
                descriptionTv.setText("据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》要求，需要您进行实名认证才能完整体验游戏。");
            }
            // Not cancelable, so back or an outside tap cannot close it; only code such as
            // NotAuthClickListener dismisses it.
            limiter.authDialog = new AlertDialog.Builder(act,
                    R.style.Theme_AppCompat_Light_Dialog_Alert).setView(contentView)
                    .setCancelable(false).create();

            // The landscape layout hides the header image, swaps the background and removes the
            // top margin the header left.
            if (AppContext.getCurrentActivity() != null
                    && AppContext.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                contentView.findViewById(R.id.iv_head).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_auth_wrapper).setBackground(AppContext.getCurrentActivity().getResources().getDrawable(R.drawable.auth_bottom_bg2));
                ((ViewGroup.MarginLayoutParams)
                        contentView.findViewById(R.id.ll_auth_wrapper).getLayoutParams())
                        .topMargin = 0;
            }
            // These listeners keep this first task as owner. On later reuse they still see the
            // first call's isRestrict and activity.
            limiter.authDialog.setOnShowListener(new AuthDialogShowListener(this));
            cancel.setOnClickListener(new NotAuthClickListener(this));
            confirm.setOnClickListener(new AuthClickListener(this, idEt, nameEt, idInputTipsTv, nameTipsTv));
            // A transparent window background lets the layout's own background drawable show.
            limiter.authDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } else {
            if (isRestrict) {
                ((TextView) limiter.authDialog.findViewById(R.id.tv_description))
                        .setText("您的游戏体验时间已经到期，感谢您对本游戏的支持。如想继续使用游戏服务，请进行实名注册。");
            } else {
                ((TextView) limiter.authDialog.findViewById(R.id.tv_description))
                        .setText("据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》要求，需要您进行实名认证才能完整体验游戏。");
            }
            // On reuse, the decline button gets an AuthCancelClickListener in place of the
            // NotAuthClickListener set at creation.
            limiter.authDialog.findViewById(R.id.btn_not_auth).setOnClickListener(new AuthCancelClickListener(this));
        }
        // Set on every run, so the dismiss listener always belongs to the latest task.
        limiter.authDialog.setOnDismissListener(new AuthDismissListener(this));

        // Skips show on a dialog that is already showing; the text changes above apply to it in
        // place.
        if (!limiter.authDialog.isShowing()) {
            limiter.authDialog.show();
        }
    }
}
