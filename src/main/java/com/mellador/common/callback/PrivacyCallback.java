/*
 * Single callback telling that the privacy terms were accepted.
 */
package com.mellador.common.callback;

public interface PrivacyCallback {
    void onPrivacyAccept();
}
