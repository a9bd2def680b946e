package com.mellador.common;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.common.callback.AuthCallback;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.PrefsUtil;

import org.json.JSONObject;

/**
 * Submit button of the auth dialog. A well-formed name and ID number is checked by the identity
 * service when verifying is on, otherwise accepted as entered.
 */
class AuthClickListener implements View.OnClickListener, AuthCallback {
    private static final String ID_PATTERN = "\\d{17}[\\dX]";

    final ShowAuthDialogTask owner;
    final EditText idEt;
    final EditText nameEt;
    final TextView idInputTipsTv;
    final TextView nameTipsTv;

    AuthClickListener(ShowAuthDialogTask owner, EditText idEt, EditText nameEt, TextView idInputTipsTv, TextView nameTipsTv) {
        this.owner = owner;
        this.idEt = idEt;
        this.nameEt = nameEt;
        this.idInputTipsTv = idInputTipsTv;
        this.nameTipsTv = nameTipsTv;
    }

    @Override
    public void onClick(View v) {
        final String name = nameEt.getText().toString().trim();
        final String idCard = idEt.getText().toString().trim().toUpperCase();
        boolean nameOk = !name.isEmpty();
        boolean idOk = idCard.matches(ID_PATTERN);
        nameTipsTv.setVisibility(nameOk ? View.GONE : View.VISIBLE);
        idInputTipsTv.setVisibility(idOk ? View.GONE : View.VISIBLE);
        if (!nameOk || !idOk) {
            return;
        }
        if (owner.limiter.isVerifying) {
            owner.limiter.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    owner.limiter.verifyIdentity(name, idCard, AuthClickListener.this);
                }
            });
        } else {
            // Digits 7 to 14 of the ID number are the birth date.
            onVerified(idCard.substring(6, 14));
        }
    }

    /**
     * The service answers code "0" with result.res "1" and result.birthday for a match; anything
     * else is shown to the user and the dialog stays open.
     */
    @Override
    public void onResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject res = json.optJSONObject("result");
            if ("0".equals(json.optString("code")) && res != null && "1".equals(res.optString("res"))) {
                onVerified(res.getString("birthday"));
            } else {
                Toast.makeText(owner.act, json.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(owner.act, "实名认证失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void onVerified(String birthDate) {
        try {
            PrefsUtil.putString("USER_IDENTIFIED", CryptoUtils.encrypt(birthDate));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PrefsUtil.putBoolean("REAL_NAME_AUTH", true);
        owner.limiter.hideKeyboard(owner.act, idEt);
        // Dismissing restarts counting through AuthDismissListener.
        owner.limiter.authDialog.dismiss();
        owner.limiter.scheduleCheck();
    }
}
