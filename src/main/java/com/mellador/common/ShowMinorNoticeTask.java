/*
 * Shows the minor-protection notice through PlayTimeLimiter's tips dialog when isMinor is true for
 * the current date text.
 */
package com.mellador.common;

import android.text.TextUtils;

import com.mellador.common.utils.DateUtils;

class ShowMinorNoticeTask implements Runnable {
    final PlayTimeLimiter manager;

    ShowMinorNoticeTask(PlayTimeLimiter manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        final String todayText = DateUtils.getCurrentTime();
        // Without a known date the minor check cannot run, so no notice is shown.
        if (TextUtils.isEmpty(todayText)) {
            return;
        }
        // isMinor receives the date string as returned, and makes the whole decision.
        boolean isMinor = manager.isMinor(todayText);
        if (isMinor) {
            String message = "根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》要求，未满18周岁的用户每日22时至次日8时，无法进行游戏。法定节假日每日累计不得超过3小时，其他时间每日累计不得超过1.5小时。";
            manager.showTipsDialog(message, 2);
        }
    }
}
