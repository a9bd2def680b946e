/*
 * Shows a message in a play-time dialog kept in the static CommonSdk.alertDialog. The first run
 * builds the dialog with its exit tip hidden and a button that only dismisses it. Later runs reuse
 * that dialog whatever the activity, reshowing it if hidden and replacing its text. This dialog
 * has no show or dismiss listeners, so the limiter's counting is not touched.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

final class TimeLimitDialogTask implements Runnable {

    final Activity activity;
    final String message;

    TimeLimitDialogTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        TextView tvTips;
        // Only the first run on a null field builds the dialog; the activity passed later is used
        // only for the null and finishing checks.
        if (CommonSdk.alertDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(R.layout.dlg_play_time_limit, null);
            View tvExitView = contentView.findViewById(R.id.tv_exit_tips);
            tvExitView.setVisibility(View.GONE);
            TextView btnSureView = contentView.findViewById(R.id.btn_sure);
            tvTips = contentView.findViewById(R.id.tv_tips);

            CommonSdk.alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(contentView)
                    .setCancelable(false)
                    .create();
            btnSureView.setOnClickListener(new TimeLimitDismissClickListener(this));
            CommonSdk.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            CommonSdk.alertDialog.show();
        } else {
            tvTips = CommonSdk.alertDialog.findViewById(R.id.tv_tips);
            if (!CommonSdk.alertDialog.isShowing()) {
                CommonSdk.alertDialog.show();
            }
        }
        // An empty or null message leaves the text from an earlier run in place.
        if (!TextUtils.isEmpty(message)) {
            tvTips.setText(Html.fromHtml(message));
        }
    }
}
