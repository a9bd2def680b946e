/*
 * Builds limiter.limitDialog once from the current activity. Each run then sets its text, shows it
 * if hidden and attaches a fresh DismissClickListener2 carrying this task's type. showTipsDialog
 * runs it on the UI thread.
 */
package com.mellador.common;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellador.common.utils.AppContext;

class ShowLimitDialogTask implements Runnable {
    final PlayTimeLimiter limiter;
    final String msg;
    final int type;

    ShowLimitDialogTask(PlayTimeLimiter limiter, final String msg, final int type) {
        this.limiter = limiter;
        this.msg = msg;
        this.type = type;
    }

    public void run() {
        // Looked up again here because the current activity may change between scheduling and
        // running.
        if (AppContext.getCurrentActivity() == null) {
            return;
        }
        if (AppContext.getCurrentActivity().isFinishing()) {
            return;
        }
        TextView tipsTv;
        if (limiter.limitDialog == null) {
            View v = LayoutInflater.from(AppContext.getCurrentActivity()).inflate(
                    R.layout.dlg_play_time_limit, null);
            tipsTv = v.findViewById(R.id.tv_tips);
            tipsTv.setGravity(Gravity.LEFT);
            TextView title = v.findViewById(R.id.dlg_title);
            title.setText("未成年人防沉迷提示");
            // Converts 293 dp to pixels with rounding: at density 2.75, 293 × 2.75 + 0.5 = 806.25,
            // cast to 806.
            int dialogWidth = (int) (293 * AppContext.getCurrentActivity().getResources()
                    .getDisplayMetrics().density + 0.5f);
            if (AppContext.getCurrentActivity() != null
                    && AppContext.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                dialogWidth = (int) (500 * AppContext.getCurrentActivity().getResources()
                        .getDisplayMetrics().density + 0.5f);
                //调整scrollview的高度
                View sv = v.findViewById(R.id.sv_wrapper);
                // Landscape widens the dialog to 500 dp and fixes the scroll area at 140 dp, e.g.
                // 420 px at density 3.
                sv.getLayoutParams().height = Math.round(140 * AppContext.getCurrentActivity()
                        .getResources().getDisplayMetrics().density);

            }
            v.findViewById(R.id.dlg_wrapper).getLayoutParams().width = dialogWidth;
            v.findViewById(R.id.tv_exit_tips).setVisibility(View.GONE);

            // Tied to the activity that was current when it was first built; later runs reuse it.
            limiter.limitDialog = new AlertDialog.Builder(AppContext.getCurrentActivity(),
                    R.style.Theme_AppCompat_Light_Dialog_Alert).setView(v)
                    .setCancelable(false).create();
            limiter.limitDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Finding tv_tips on the dialog relies on it having been shown already, which the
            // first run always does at its end.
            tipsTv = limiter.limitDialog.findViewById(R.id.tv_tips);
        }
        // An empty or null msg selects the full default notice.
        if (TextUtils.isEmpty(msg)) {
            tipsTv.setText("为了保护未成年人身心健康，根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》"
                    + "\n一、所有游戏用户均须使用有效身份信息进行实名注册否则无法享受游戏服务，未实名认证的用户最"
                    + "多只能体验1小时的游戏服务，不能充值、付费。同一设备的用户，15天内不得重复体验。"
                    + "\n二、未满18周岁的用户每日22时至次日8时，无法进行游戏。法定节假日每日累计不得超过3小时，其"
                    + "他时间每日累计不得超过1.5小时。"
                    + "\n三、未满8周岁的用户不得充值付费，8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民"
                    + "币，每月充值金额累计不得超过200元人民币；16周岁以上未满18周岁的用户，单次充值金额不得超过"
                    + "100元人民币，每月充值金额累计不得超过400元人民币。");
        } else {
            tipsTv.setText(msg);
        }

        if (!limiter.limitDialog.isShowing()) {
            limiter.limitDialog.show();
        }
        // Looked up after show because an AlertDialog attaches its custom view only when first
        // shown. The null check covers a missing button.
        View confirm = limiter.limitDialog.findViewById(R.id.btn_sure);
        if (confirm != null) {
            // Replaced on every run, so the button acts on the latest type.
            confirm.setOnClickListener(new DismissClickListener2(this));
        }
    }
}
