/*
 * Settings screen whose only action besides back is logout. Logout shows a blocking wait dialog
 * and asks the server to end the session. Only when ret is 0 does it run App.logout, broadcast
 * "logout", open LoginActivity and finish. A network error or a non-zero ret leaves the user on
 * this screen.
 */
package quavonex.com.smartcan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.http.NetworkRequestUtil;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private AlertDialog progressDialog;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_logout:
                logout();
                break;
        }
    }

    private void logout() {
        // The dialog is built once and reused on later taps.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).setMessage("请稍等...").setCancelable(false).create();
        }
        progressDialog.show();
        NetworkRequestUtil.getInstance().logout("logout", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a malformed response that throws below still closes
                // the wait dialog.
                progressDialog.dismiss();
                try {
                    if (response.getInt("ret") == 0) {
                        // App.logout runs before the broadcast and the switch to LoginActivity, so
                        // both happen after the local logout work.
                        App.logout(SettingsActivity.this);
                        sendBroadcast(new Intent("logout"));
                        startActivity(SettingsActivity.this, LoginActivity.class);
                        finish();
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                showToastMessage("网络错误");
            }
        });
    }
}
