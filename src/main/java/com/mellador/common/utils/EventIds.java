/*
 * Fixed event id strings, each a plain lowercase name used as an identifier.
 */
package com.mellador.common.utils;

public class EventIds {
    public static final String UMENG_INIT = "umeng_init";
    public static final String FIRST_INSTALL = "first_install";
    public static final String FETCH_CONFIG = "fetch_config";
    public static final String ENTER_GAME = "enter_game";
}
