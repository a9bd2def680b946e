/*
 * Carries the identity-check response from verifyIdentity to the caller's AuthCallback.
 * verifyIdentity posts it to the main handler, so onResult runs there; a null callback is skipped.
 */
package com.mellador.common;

import com.mellador.common.callback.AuthCallback;

class AuthResultPoster implements Runnable {
    final PlayTimeLimiter owner;
    final AuthCallback callback;
    final String result;

    AuthResultPoster(PlayTimeLimiter owner, AuthCallback callback, String result) {
        this.owner = owner;
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
