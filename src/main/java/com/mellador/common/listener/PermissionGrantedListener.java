package com.mellador.common.listener;

/**
 * Outcome of the permission request: all granted, denied but askable again, or denied for good.
 */
public abstract class PermissionGrantedListener {
    public abstract void onPermissionsGranted();

    public abstract void onPermissionsDenied();

    public abstract void onPermissionsRetry();
}
