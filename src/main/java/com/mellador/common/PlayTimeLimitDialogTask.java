/*
 * Builds or refreshes the play-time-limit dialog and fills it with either the curfew text or the
 * daily-cap text. The listeners tie counting to the dialog: show pauses the limiter, dismiss
 * resumes it, and the button dismisses and then finishes the activity. The dialog's size depends
 * on the orientation of AppContext's activity, which need not be the activity it is shown on.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellador.common.utils.AppContext;

/**
 * Shows the single shared play-time dialog held in manager.pendingDialog. Later runs on the same
 * activity reuse it and only replace its text; another activity gets a new one.
 */
class PlayTimeLimitDialogTask implements Runnable {
    final PlayTimeLimiter manager;
    final Activity activity;
    final boolean isCurfew;
    final boolean isHoliday;

    PlayTimeLimitDialogTask(PlayTimeLimiter manager, Activity activity, boolean isCurfew, boolean isHoliday) {
        this.manager = manager;
        this.activity = activity;
        this.isCurfew = isCurfew;
        this.isHoliday = isHoliday;
    }

    @Override
    public void run() {
        // A null or finishing activity gets no dialog, and pendingDialog is left unchanged.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        TextView tvTips;
        // The owner check compares instances, so a recreated activity, even of the same class,
        // gets a freshly built dialog.
        if (manager.pendingDialog == null || manager.pendingDialog.getOwnerActivity() != activity) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(R.layout.dlg_play_time_limit, null);
            TextView btnSureView = contentView.findViewById(R.id.btn_sure);
            tvTips = contentView.findViewById(R.id.tv_tips);

            // The portrait width is 293 dp converted to pixels; at density 2.0 that is
            // round(586.0) = 586 px.
            int width = Math.round(activity.getResources().getDisplayMetrics().density * 293f);
            if (AppContext.getActivity() != null && AppContext.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the width becomes 500 dp and the scroll wrapper is capped at 140
                // dp; at density 3.0 that is 1500 px wide and 420 px high.
                width = Math.round(AppContext.getActivity().getResources().getDisplayMetrics().density * 500f);
                ViewGroup.LayoutParams lp = contentView.findViewById(R.id.sv_wrapper).getLayoutParams();
                lp.height = Math.round(AppContext.getActivity().getResources().getDisplayMetrics().density * 140f);
            }
            contentView.findViewById(R.id.dlg_wrapper).getLayoutParams().width = width;

            manager.pendingDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(contentView)
                    .setCancelable(false)
                    .create();
            // The owner set here is what the reuse check above compares against.
            manager.pendingDialog.setOwnerActivity(activity);
            btnSureView.setOnClickListener(new PlayTimeExitClickListener(this));
            manager.pendingDialog.setOnShowListener(new PlayTimeShowListener(this));
            manager.pendingDialog.setOnDismissListener(new PlayTimeDismissListener(this));
            // A transparent window background lets the layout's own background show.
            manager.pendingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Showing fires PlayTimeShowListener, which pauses counting.
            manager.pendingDialog.show();
        } else {
            // A reused dialog keeps the listeners of the task that built it, for this same
            // activity.
            tvTips = manager.pendingDialog.findViewById(R.id.tv_tips);
            if (!manager.pendingDialog.isShowing()) {
                manager.pendingDialog.show();
            }
        }

        final String message;
        // The curfew text takes precedence; isHoliday is used only when isCurfew is false.
        if (isCurfew) {
            message = "<font color='#000000'>【健康系统】根据未成年人保护计划，</font><font color='#FF2D17'>每日22:00至次日8:00</font><font color='#000000'>禁止未成年人游戏。</font><font color='#000000'>正在长身体的小伙伴还是保持充足休息时间吧。</font>";
        } else {
            // Outside the curfew the text names 180 minutes on a holiday, otherwise 90.
            message = "<font color='#000000'>【健康系统】根据未成年人保护计划，您今天游戏时长已达到</font><font color='#FF2D17'>" + (isHoliday ? "180分钟" : "90分钟") + "。</font><br/><font color='#000000'>建议您合理安排时间，劳逸结合。</font>";
        }
        if (!TextUtils.isEmpty(message)) {
            tvTips.setText(Html.fromHtml(message));
        }
    }
}
