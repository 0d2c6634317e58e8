/*
 * Edits the user's email. The field is prefilled from the stored user unless the value is null or
 * the text "null". Saving rejects an empty value or one failing the platform email pattern, then
 * passes the value to ModifyNicknameActivity.saveUserInfo. That method sends it, updates the local
 * user and finishes this screen on success.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.http.NetworkRequestUtil;

public class ModifyEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText etEmail;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_email);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        etEmail = findViewById(R.id.et_email);
        String email = App.userInstance().getEmail();
        if (email != null && !email.equals("null")) {
            etEmail.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_save:
                String email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToastMessage(R.string.email_is_empty);
                    break;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showToastMessage(R.string.error_invalid_email);
                    break;
                }
                // The action string is also the broadcast action sent after a successful save.
                ModifyNicknameActivity.saveUserInfo(this, NetworkRequestUtil.EMAIL, email, "modify email");
                break;
        }
    }
}
