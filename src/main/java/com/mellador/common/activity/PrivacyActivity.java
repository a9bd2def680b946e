/*
 * Screen that fills two link texts from the launching intent's PRIVACY_LINK_KEY and TERMS_LINK_KEY
 * extras through string resources, then waits for a button. Only the agree button reports to
 * CommonSdk.deniedCallback, and both buttons close the screen.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;

/**
 * Shows the privacy and terms links. Agreeing accepts privacy; disagreeing only closes the screen.
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ((TextView) findViewById(R.id.tv_privacy_link))
                .setText(getString(R.string.privacy_link, getIntent().getStringExtra("PRIVACY_LINK_KEY")));
        ((TextView) findViewById(R.id.tv_terms_link))
                .setText(getString(R.string.terms_link, getIntent().getStringExtra("TERMS_LINK_KEY")));
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_agree) {
            // Called without a null check, so CommonSdk.deniedCallback has to be set before this
            // screen starts.
            CommonSdk.deniedCallback.onPrivacyAgreed();
        }
        finish();
    }
}
