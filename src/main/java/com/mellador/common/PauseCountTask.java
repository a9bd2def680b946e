/*
 * Runs on the timer thread after pauseCounting. It pauses only if the stop request still stands,
 * so a startCounting in between wins. Removing callbacks drops the queued tick.
 */
package com.mellador.common;

class PauseCountTask implements Runnable {
    final PlayTimeLimiter limiter;

    PauseCountTask(PlayTimeLimiter limiter) {
        this.limiter = limiter;
    }

    public void run() {
        if (limiter.timerTask != null && limiter.timerTask.isStopRequested()) {
            limiter.timerTask.setPaused(true);
            limiter.handler.removeCallbacks(limiter.timerTask);
        }
    }
}
