/*
 * Runs limit checks on the timer thread whenever MSG_UPDATE arrives, sent both by each tick and by
 * startCounting.
 */
package com.mellador.common;

import android.os.Looper;
import android.os.Message;

import com.mellador.common.utils.BaseHandler;
import com.mellador.common.utils.PrefsUtil;

class TimerHandler extends BaseHandler {
    final PlayTimeLimiter limiter;

    public TimerHandler(PlayTimeLimiter limiter, Looper looper) {
        super(looper);
        this.limiter = limiter;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case PlayTimeLimiter.MSG_UPDATE: {
                // Unverified players are held only to the total limit, e.g. 360 seconds when
                // isRestricted. Once it is reached, the restricted auth dialog opens and the
                // curfew and daily checks are skipped. Verified players go to checkPlayTimeLimit.
                boolean hasIdentified = PrefsUtil.getBoolean(
                        "REAL_NAME_AUTH", false);
                //未实名认证
                if (!hasIdentified) {
                    long totalTime = PrefsUtil.getLong(
                            "COUNT_TIME_TOTAL", 0L);
                    if (totalTime >= (limiter.isRestricted ? limiter.totalLimit / 10
                            : limiter.totalLimit)) {
                        //未实名，只能游戏1小时
                        limiter.showAuthDialog(true, true);
                        return;
                    }
                }
                //游戏时间限制
                if (hasIdentified) {
                    limiter.checkPlayTimeLimit();
                }
                break;
            }
            default:
                break;
        }
    }
}
