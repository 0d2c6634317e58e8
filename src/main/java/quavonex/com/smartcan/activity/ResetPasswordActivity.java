/*
 * Lets a user set a new password for the phone number passed in as the "phone" extra. Both entered
 * fields are checked locally before the new password goes to the server through
 * NetworkRequestUtil. A successful reset clears the locally saved password and closes the screen,
 * and failures are shown in a toast.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.UserInformation;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPwd,etVerify;
    private String phone;
    /**
     * Turns off the base class's login check in the constructor, so the flag is already set before
     * any lifecycle callback runs.
     */
    public ResetPasswordActivity() {
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        initViews();
        setStatusBar();
    }

    private void initViews() {

        phone = getIntent().getStringExtra("phone");
        // finish() only schedules the close, so the rest of the setup still runs when no phone
        // number was passed.
        if(phone== null || phone.isEmpty())
            finish();

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        RelativeLayout submit_modify = findViewById(R.id.rl_submit_modify_pwd);
        submit_modify.setOnClickListener(this);
        etPwd =  findViewById(R.id.et_password);
        etVerify = findViewById(R.id.et_verify_password);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_submit_modify_pwd:
                // Both fields are trimmed, so surrounding spaces neither count toward the length
                // nor break the match between them.
                String newPwd = etPwd.getText().toString().trim();
                String pwdVerify = etVerify.getText().toString().trim();

                if(TextUtils.isEmpty(newPwd)) {
                    showToastMessage(R.string.error_field_required);
                    break;
                }
                if (TextUtils.isEmpty(pwdVerify)) {
                    showToastMessage(R.string.error_empty_verify_new_password);
                    break;
                }
                // Length bounds are inclusive after trimming, so 6 to 20 characters pass: "abc12"
                // (5) is rejected and a 20-character entry is accepted. The checks run in order,
                // and the first one that fails sets the message.
                if(newPwd.length()<6 || newPwd.length()>20){
                    showToastMessage(R.string.error_invalid_password);
                    break;
                }
                if(!newPwd.equals(pwdVerify)) {
                    showToastMessage(R.string.error_inconsistent_pwd);
                    break;
                }

                    resetPassword(newPwd);

                break;
        }
    }

    private void resetPassword(String newPwd) {
        NetworkRequestUtil.getInstance().resetPassword("reset password", phone, newPwd, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int err = response.getInt("ret");
                    if(err == 0) {
                        showToastMessage("重置成功！");
                        // Replaces the locally saved password once the server has accepted the new
                        // one, so the old one no longer sits in storage.
                        UserInformation.putPassword("", ResetPasswordActivity.this);
                        finish();
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                }catch (Exception e) {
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
