/*
 * Delivers a loaded OtherConfig on the thread of the handler it is posted to. RemoteConfigLoader
 * posts it to CommonSdk's main handler, and run passes the config to the loader's callback.
 */
package com.mellador.common;

import com.mellador.common.bean.OtherConfig;

class ConfigApplyTask implements Runnable {

    final RemoteConfigLoader parent;
    final OtherConfig config;

    ConfigApplyTask(RemoteConfigLoader parent, OtherConfig config) {
        this.parent = parent;
        this.config = config;
    }

    @Override
    public void run() {
        parent.callback.onConfigLoaded(config);
    }
}
