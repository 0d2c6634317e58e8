/*
 * Edits the user's nickname and holds the shared saveUserInfo routine also used by the email
 * screen. The field starts with the stored name. Saving rejects an empty value or one over 16
 * characters. saveUserInfo then sends the field type and value to the server; on ret 0 it copies
 * the returned fields into the current user, persists them and closes the calling screen.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ModifyNicknameActivity extends BaseActivity implements View.OnClickListener {
    private EditText etNickname;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_nickname);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        etNickname = findViewById(R.id.et_nickname);
        etNickname.setText(App.userInstance().getUserName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_save:
                String nickname = etNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    showToastMessage(R.string.error_empty_nickname);
                    break;
                }
                // The length counts UTF-16 chars after trimming, so 16 is allowed and 17 is
                // rejected; "abcdefghijklmnopq" (17 chars) fails.
                if (16 < nickname.length()) {
                    showToastMessage(R.string.error_long_nickname);
                    break;
                }
                saveUserInfo(this, NetworkRequestUtil.NICKNAME, nickname, "modify user name");
                break;
        }
    }

    /* 保存一项用户信息；成功后更新本地用户、发出广播并返回RESULT_OK（ModifyEmailActivity也用它） */
    static void saveUserInfo(final BaseActivity activity, int type, String value, final String action) {
        NetworkRequestUtil.getInstance().modifyUserInfo(type, value, -1, action, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("ret") == 0) {
                        // The user object from App.userInstance() is updated in place, so other
                        // screens reading it see the new values.
                        User user = App.userInstance();
                        Utils.setValues(response.getJSONObject("result"), user);
                        UserDAO.update(user);
                        activity.showToastMessage(R.string.save_ok);
                        // Receivers registered for the action string, such as "modify user name",
                        // learn of the change. The same string is also passed to modifyUserInfo.
                        activity.sendBroadcast(new Intent(action));
                        // RESULT_OK lets a caller that used startActivityForResult refresh. On
                        // failure the screen stays open and shows the server's message.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        activity.showToastMessage(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                activity.showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }
}
