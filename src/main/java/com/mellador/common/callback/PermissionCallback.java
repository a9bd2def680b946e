/*
 * Single callback for a permission request that succeeded.
 */
package com.mellador.common.callback;

public interface PermissionCallback {
    void onRequestPermissionsSuccess();
}
