package com.mellador.common.listener;

/**
 * Called when the user agrees on the privacy screen.
 */
public abstract class PermissionDeniedListener {
    public abstract void onPrivacyAgreed();
}
