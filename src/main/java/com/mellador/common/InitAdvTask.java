/*
 * Calls the static no-argument initAdv method of UnionSdkUtils by reflection. Any failure,
 * including that class being absent, is swallowed, so the auth dialog still works without it.
 */
package com.mellador.common;

import java.lang.reflect.Method;

class InitAdvTask implements Runnable {
    private final AuthDialogShowListener owner;

    InitAdvTask(AuthDialogShowListener owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            Class<?> clz = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
            Method m = clz.getMethod("initAdv");
            m.invoke(null);
        } catch (Exception e) {
        }
    }
}
