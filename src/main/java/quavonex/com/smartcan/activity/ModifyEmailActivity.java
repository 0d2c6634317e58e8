package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dao.UserDAO;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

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
                modifyEmail(email);
                break;
        }
    }

    private void modifyEmail(String email) {
        NetworkRequestUtil.getInstance().modifyUserInfo(NetworkRequestUtil.EMAIL, email, -1, "modify email", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("ret") == 0) {
                        User user = App.userInstance();
                        Utils.setValues(response.getJSONObject("result"), user);
                        UserDAO.update(user);
                        showToastMessage(R.string.save_ok);
                        sendBroadcast(new Intent("modify email"));
                        setResult(RESULT_OK);
                        finish();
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
