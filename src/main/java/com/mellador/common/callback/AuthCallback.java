package com.mellador.common.callback;

public interface AuthCallback {
    // The identity service's raw answer, "" when the call failed.
    void onResult(String result);
}
