/*
 * Callback with no arguments, run on a state change.
 */
package com.mellador.common.listener;

public interface StateListener {
    void onStateChanged();
}
