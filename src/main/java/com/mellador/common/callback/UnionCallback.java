/*
 * Receives the game's OtherConfig through its one method.
 */
package com.mellador.common.callback;

import com.mellador.common.bean.OtherConfig;

public interface UnionCallback {
    void onConfigLoaded(OtherConfig config);
}
