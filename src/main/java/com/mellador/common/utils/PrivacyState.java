/*
 * States handed to AppContext.setPrivacyState, which logs the state and notifies listeners.
 */
package com.mellador.common.utils;

public enum PrivacyState {
    ACCEPTED,
    PRIVACY_ACCEPTED,
    AUTH_DISMISSED,
    PERMISSION_GRANTED,
    PERMISSION_DENIED,
    PERMISSION_RETRY
}
