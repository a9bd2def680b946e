/*
 * Runs once the remote OtherConfig is available and sets up CommonSdk. It reads the bundled
 * UnionConfig.json, clears AppContext and asks the union utils to find the current activity. If
 * none is known afterwards, it uses the activity this callback was built with. It then turns test
 * auth on or off from the config and initializes CommonSdk with both configs.
 */
package com.mellador.common;

import android.app.Activity;

import com.mellador.common.callback.UnionCallback;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.Logger;

import java.io.InputStream;
import java.lang.reflect.Method;

class ConfigInitCallback implements UnionCallback {

    final BaseApplication application;
    final Activity activity;

    ConfigInitCallback(BaseApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onConfigLoaded(OtherConfig config) {
        // If the asset read fails, this empty string is what init receives, because the setup
        // below runs in finally.
        String sdkConfig = "";
        try {
            InputStream inputStream = application.getAssets().open("UnionConfig.json");
            sdkConfig = application.readStream(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Clearing first means the null check below sees only an activity set after this
            // point.
            AppContext.clear();
            try {
                Method m = Class.forName("com.mellador.unionsdk.utils.Utils").getMethod("findAct");
                m.invoke(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (AppContext.getActivity() == null) {
                AppContext.setActivity(activity);
                try {
                    Class.forName("com.mellador.unionsdk.utils.Utils").getMethod("setActivity", Activity.class).invoke(null, activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Only the value 1 turns test auth on; 0 or any other value turns it off.
            application.setTestAuth(config.realNameAuthOpen == 1);
            CommonSdk.getInstance().init(sdkConfig, config);

            // Logging is switched off only after init has run.
            Logger.setEnabled(false);
        }
    }
}
