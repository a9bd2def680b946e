/*
 * Downloads the named remote config, parses it with Gson into OtherConfig and posts the result to
 * CommonSdk's main handler. There ConfigApplyTask passes it to the callback. Any failure to
 * download or parse still produces a default config, so the callback is reached in every case that
 * returns from fetch.
 */
package com.mellador.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.common.callback.UnionCallback;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.HttpUtils;

/**
 * 异步下载远程配置任务
 */
class RemoteConfigLoader implements Runnable {

    final BaseApplication application;
    final String configName;
    final UnionCallback callback;

    RemoteConfigLoader(BaseApplication application, String configName, UnionCallback callback) {
        this.application = application;
        this.configName = configName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The config name becomes the file name, with ".json" appended under a fixed path.
        final String url = "https://cdn.example/union_sdk/v1.1/pro/game/common/" + configName + ".json";
        String content = HttpUtils.getInstance().fetch(url);
        OtherConfig config;
        // An empty or missing response, or one that is not JSON, falls back to a default
        // OtherConfig, so a failed download still reaches the callback.
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                config = gson.fromJson(content, OtherConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
                config = new OtherConfig();
            }
        }
        else {
            config = new OtherConfig();
        }

        // Posting moves the callback to the main thread, where ConfigInitCallback goes on to set
        // up dialogs and the SDK.
        CommonSdk.getInstance().getMainHandler().post(new ConfigApplyTask(this, config));
    }
}
