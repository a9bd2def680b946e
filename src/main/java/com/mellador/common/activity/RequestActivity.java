/*
 * Screen that works out which of four fixed permissions are not yet granted and asks for just
 * those. It turns the answer into one of three calls on CommonSdk.grantedCallback and then closes
 * itself. The callback has to be set before the screen starts, because it is called without a null
 * check.
 */
package com.mellador.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the SDK's permissions that are still missing and hands the outcome to
 * CommonSdk.grantedCallback.
 */
public class RequestActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * All granted: granted. Any denied that may still be asked again: retry. Otherwise denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        boolean askable = false;
        // An empty grantResults, as when the request is cancelled, leaves granted true, so
        // onPermissionsGranted runs.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Becomes true as soon as one denied permission may still be asked for. For
                // example, location denied with a rationale plus storage denied for good gives
                // retry, not denied.
                askable |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (granted) {
            CommonSdk.grantedCallback.onPermissionsGranted();
        } else if (askable) {
            CommonSdk.grantedCallback.onPermissionsRetry();
        } else {
            CommonSdk.grantedCallback.onPermissionsDenied();
        }
        finish();
    }
}
