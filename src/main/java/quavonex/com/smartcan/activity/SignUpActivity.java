/*
 * Phone-number registration screen reachable without login, so the constructor turns off
 * BaseActivity's login check. Input is validated locally, then phoneSignUp sends the phone,
 * password and optional invite code. Success shows a toast and returns to LoginActivity. Back and
 * the back icon also lead there, by starting it afresh and finishing this screen.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Pattern;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.http.NetworkRequestUtil;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etPassword, etInviteCode;

    public SignUpActivity() {
        // This must happen in the constructor, since BaseActivity.onCreate reads the flag before
        // onMyCreate runs.
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_up);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        etInviteCode = findViewById(R.id.et_invite_code);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so leaving always opens a new LoginActivity rather than whatever lies
        // below in the task.
        toLogin();
    }

    private void toLogin() {
        startActivity(this, LoginActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                toLogin();
                break;
            case R.id.btn_sign_up:
                String phone = etPhone.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
                    showToastMessage(R.string.error_field_required);
                    break;
                }
                // same rules as LoginActivity
                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    showToastMessage(R.string.error_invalid_phone);
                    break;
                }
                // Allows 6 to 20 ASCII letters or digits only. For example, "abc123" passes, while
                // "abc12" (5 chars) and "abc 123" (inner space) fail.
                if (!Pattern.matches("^[0-9a-zA-Z]{6,20}$", pwd)) {
                    showToastMessage(R.string.error_invalid_password);
                    break;
                }
                // The invite code is optional and is sent trimmed, possibly empty.
                signUp(phone, pwd, etInviteCode.getText().toString().trim());
                break;
        }
    }

    private void signUp(String phone, String pwd, String inviteCode) {
        NetworkRequestUtil.getInstance().phoneSignUp(phone, pwd, inviteCode, "sign up", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("ret") == 0) {
                        showToastMessage(R.string.sign_up_success);
                        // No credentials are passed on; the user signs in on the login screen.
                        toLogin();
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }
}
