/*
 * Runnable that makes CommonSdk request permissions if it needs to.
 */
package com.mellador.common;

final class SdkStartTask implements Runnable {

    @Override
    public void run() {
        CommonSdk.getInstance().requestPermissionsIfNeeded();
    }
}
