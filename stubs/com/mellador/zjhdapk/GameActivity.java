/*
 * Stand-in for the game's entry activity: a plain launcher activity, since the game engine itself
 * is not rebuilt here.
 */
package com.mellador.zjhdapk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
