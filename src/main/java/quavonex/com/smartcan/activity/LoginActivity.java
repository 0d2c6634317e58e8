/*
 * Signs the user in with a phone and password or through WeChat, opening MainActivity on success.
 * Phone login validates the form, fades in a progress view and posts the credentials, retrying
 * once on a non-zero ret. WeChat login is a chain of callbacks: an auth request goes out, the auth
 * code returns through the "get auth code" broadcast, it is swapped for a token, and the server is
 * asked whether the unionid already has an account. If not, the profile is fetched into fields,
 * InputPhoneActivity supplies a verified phone and invite code, and onActivityResult completes the
 * binding. One non-cancelable dialog stays up across this chain.
 */
package quavonex.com.smartcan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.regex.Pattern;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.UserInformation;

public class LoginActivity extends BaseActivity {

    private EditText mPhoneView;
    private EditText mPasswordTextView;
    private View mLoginFormView;
    private View mProgressView;
    private View mProgressLayout;
    /**
     * Built lazily once in the receiver and reused; it stays showing through the whole WeChat
     * chain, including the InputPhoneActivity round trip, and each failure path dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Loaded from UserInformation in initViews and toggled by the check icon; it is saved only
     * after a successful phone login, where it also decides whether the password is stored.
     */
    private boolean rememberPwd = true;
    /**
     * Profile values set in getWechatUserInfo and kept as fields because onActivityResult needs
     * them once InputPhoneActivity returns.
     */
    private String nickname;
    private String headUrl;
    /**
     * Separate from the local unionId in the receiver; only getWechatUserInfo assigns this field.
     */
    private String unionId;

    /**
     * Request code matched in onActivityResult to recognise the InputPhoneActivity result.
     */
    private static final int REQ_INPUT_PHONE = 5;

    public LoginActivity() {
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_login);
        setStatusBar();

        initViews();

        // Only broadcasts with this action are delivered, which is why the receiver's switch has a
        // single case.
        registerAppReceiver(receiver, new IntentFilter("get auth code"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerAppReceiver call in onMyCreate.
        unregisterReceiver(receiver);
        // A still-showing dialog is dismissed so its window is not left attached to the destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initViews() {
        mPhoneView = (EditText) findViewById(R.id.cellphone);
        mPasswordTextView = (EditText) findViewById(R.id.password);
        rememberPwd = UserInformation.getRememberPassword(this);
        final ImageView iv_remember_pwd = (ImageView) findViewById(R.id.iv_remember_pwd);
        // The icon starts out matching the saved preference.
        iv_remember_pwd.setImageDrawable(getResources().getDrawable(rememberPwd ? R.drawable.checked : R.drawable.check_not));

        TextView mSignUpTextView = (TextView) findViewById(R.id.sign_up);

        Button mSignInButton = (Button) findViewById(R.id.phone_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mSignUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signUpIntent = new Intent();
                signUpIntent.setClass(LoginActivity.this, SignUpActivity.class);
                startActivity(signUpIntent);
                // Finishes so the sign-up screen replaces this one.
                finish();
            }
        });

        TextView forgetPassword = (TextView) findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike sign-up, this does not call finish here.
                startActivity(LoginActivity.this, ValidatePhoneActivity.class);
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mProgressLayout = findViewById(R.id.rl_progress);

        iv_remember_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag changes here; it is persisted by a successful phone
                // login.
                rememberPwd = !rememberPwd;
                if (rememberPwd) {
                    iv_remember_pwd.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                } else {
                    iv_remember_pwd.setImageDrawable(getResources().getDrawable(R.drawable.check_not));
                }
            }
        });

        ImageView cancelImage = (ImageView) findViewById(R.id.cancelImage);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the phone field; the password is left as typed.
                mPhoneView.setText("");
            }
        });

        ImageView wechat = (ImageView) findViewById(R.id.iv_wechat);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                // The userinfo scope is what lets the later getWechatUserInfo call read the
                // nickname and avatar.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // Only sends the request; the auth code comes back asynchronously as the "get auth
                // code" broadcast handled by receiver.
                App.getInstance().getIwxapi().sendReq(req);
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "get auth code":
                    String code = intent.getStringExtra("code");
                    // Non-cancelable, so it stays up until one of the callbacks below dismisses
                    // it.
                    if (dialog == null) {
                        dialog = new AlertDialog.Builder(LoginActivity.this).setTitle("请稍后").setMessage("登录中....").setCancelable(false)
                                .create();
                    }
                    dialog.show();
                    // Swaps the one-time auth code for an access token; the later calls nest
                    // inside this listener, so they run only after it succeeds.
                    NetworkRequestUtil.getInstance().getAccessToken("get token", code, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // WeChat reports failures as a JSON body carrying errcode rather
                                // than as a request error, so the key is checked before token
                                // fields are read.
                                if (response.has("errcode")) {
                                    dialog.dismiss();
                                    showToastMessage("微信返回错误");
                                } else {
                                    String accessToken = response.getString("access_token");
                                    int expiresIn = response.getInt("expires_in");
                                    String refreshToken = response.getString("refresh_token");
                                    String openId = response.getString("openid");
                                    String scope = response.getString("scope");
                                    // This local shadows the unionId field, which keeps its old
                                    // value until getWechatUserInfo sets it.
                                    String unionId = response.getString("unionid");
                                    System.out.println("expire time = " + expiresIn);
                                    System.out.println("open id = " + openId);
                                    System.out.println("scope = " + scope);
                                    System.out.println("union id = " + unionId);
                                    // Asks the server whether this unionid is already bound to an
                                    // account.
                                    NetworkRequestUtil.getInstance().checkWechatLogin("check login", unionId, new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                int err = response.getInt("ret");
                                                // ret 0 means an existing account: user info is
                                                // loaded, phone login is marked false and the WeChat
                                                // id saved. Any other ret goes on to registration
                                                // through getWechatUserInfo, leaving the dialog
                                                // showing.
                                                if (err == 0) {
                                                    App.initUserInfo(response.getJSONObject("result"));
                                                    showToastMessage(R.string.sign_in_success);
                                                    UserInformation.putPhoneLogin(false, LoginActivity.this);
                                                    UserInformation.putWechatId(unionId, LoginActivity.this);
                                                    Intent initIntent = new Intent(LoginActivity.this, MainActivity.class);
                                                    startActivity(initIntent);
                                                    finish();
                                                } else {
                                                    getWechatUserInfo(accessToken, openId, dialog);
                                                }
                                            } catch (Exception ex) {
                                                // A missing key or a malformed result lands here,
                                                // and the chain stops with the dialog closed.
                                                dialog.dismiss();
                                                showToastMessage("数据错误");
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // The check request failed, so the chain ends here.
                                            dialog.dismiss();
                                            System.out.println("https://api.example/cc/appuser/check_wechat_login.do");
                                            showToastMessage("访问服务器出错");
                                        }
                                    });


                                }
                            } catch (Exception ex) {
                                dialog.dismiss();
                                showToastMessage("数据错误");
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Token exchange failed; nothing further is requested.
                            dialog.dismiss();
                            showToastMessage("获取token失败...");
                            anError.printStackTrace();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Fetches the WeChat user profile, then asks for a phone number to bind.
     */
    private void getWechatUserInfo(String accessToken, String openId, final AlertDialog dialog) {
        NetworkRequestUtil.getInstance().getWechatUserInfo("getWechatUserInfo", accessToken, openId, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("errcode")) {
                        dialog.dismiss();
                        showToastMessage("微信返回错误");
                    } else {
                        // These three fields are read by the wechatLogin call in onActivityResult.
                        nickname = response.getString("nickname");
                        headUrl = response.getString("headimgurl");
                        unionId = response.getString("unionid");
                        // The dialog is left showing; onActivityResult dismisses it once
                        // InputPhoneActivity returns.
                        startActivityForResult(LoginActivity.this, InputPhoneActivity.class, REQ_INPUT_PHONE);
                    }
                } catch (Exception ex) {
                    dialog.dismiss();
                    showToastMessage("数据错误");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                dialog.dismiss();
                anError.printStackTrace();
            }
        });
    }

    /**
     * Attempts to log in with the phone number. If there are form errors (invalid phone, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        mPhoneView.setError(null);

        // Store values at the time of the login attempt.
        String phone = mPhoneView.getText().toString();
        String passwd = mPasswordTextView.getText().toString();

        // cancel marks any failed check; focusView holds the last failing field, so when both
        // fields are wrong the password field gets focus.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            focusView = mPhoneView;
            cancel = true;
        } else {
            // Example: "13812345678" passes, while "12345" fails the 11-digit pattern and sets the
            // invalid-phone error.
            if (!isPhoneValid(phone)) {
                mPhoneView.setError(getString(R.string.error_invalid_phone));
                focusView = mPhoneView;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(passwd)) {
            mPasswordTextView.setError(getString(R.string.error_field_required));
            focusView = mPasswordTextView;
            cancel = true;
        } else if (!isPasswordValid(passwd)) {
            mPasswordTextView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordTextView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            // Starts with 2 attempts, so a non-zero ret is retried once before its message is
            // shown.
            login(phone, passwd, 2);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_INPUT_PHONE:
                // On RESULT_OK the extras set by InputPhoneActivity's OK button are read; any
                // other result, such as backing out, dismisses the WeChat dialog with a failure
                // toast.
                if (resultCode == RESULT_OK) {
                    String phone = data.getStringExtra("phone");
                    String code = data.getStringExtra("code");
                    // Binds the WeChat account using the profile fields from getWechatUserInfo
                    // plus the verified phone and invite code.
                    NetworkRequestUtil.getInstance().wechatLogin("wechatLogin", unionId, nickname, headUrl, phone, code, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so every response closes the dialog,
                            // whatever its ret.
                            dialog.dismiss();
                            try {
                                int err = response.getInt("ret");
                                if (err == 0) {
                                    App.initUserInfo(response.getJSONObject("result"));
                                    showToastMessage(R.string.sign_in_success);
                                    UserInformation.putPhoneLogin(false, LoginActivity.this);
                                    UserInformation.putWechatId(unionId, LoginActivity.this);
                                    Intent initIntent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(initIntent);
                                    finish();
                                } else {
                                    // A rejected bind shows the server's own message.
                                    showToastMessage(response.getString("msg"));
                                }
                            } catch (Exception ex) {
                                dialog.dismiss();
                                showToastMessage("数据解析异常");
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            dialog.dismiss();
                            anError.printStackTrace();
                        }
                    });
                } else {
                    dialog.dismiss();
                    showToastMessage("验证手机号失败!");
                }
                break;
        }
    }

    private boolean isPhoneValid(String phone) {
        // Same 11-digit pattern as InputPhoneActivity, applied to trimmed input: "13812345678"
        // matches, "2381234567" does not.
        return Pattern.matches("^1\\d{10}$", phone.trim());
    }

    private boolean isPasswordValid(String pwd) {
        // 6 to 20 ASCII letters or digits after trimming; any other character fails.
        return Pattern.matches("^[0-9a-zA-Z]{6,20}$", pwd.trim());
    }

    private void showProgress(final boolean show) {
        // Fade the login form out and the progress spinner in (or the reverse).
        final int shortAnimTime = 200;

        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1);
        // The views are made visible before fading in so the fade can be seen, and hidden only in
        // onAnimationEnd so a fade-out finishes before they disappear.
        if (show) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
        }
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    mProgressView.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * cnt is the number of attempts left, and 0 does nothing. Example with cnt 2: a response with
     * non-zero ret calls login(..., 1); if that also returns non-zero, its msg is shown instead of
     * another retry.
     */
    private void login(final String phone, final String pwd, int cnt) {
        if (cnt != 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before the request goes out.
            imm.hideSoftInputFromWindow(mPasswordTextView.getWindowToken(), 0);

            JSONObjectRequestListener listener = new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Runs on every response, including one that leads to a retry.
                    showProgress(false);
                    System.out.println("response: " + response.toString());
                    try {
                        int err = response.getInt("ret");
                        if (err == 0) {
                            // Saved only on success: phone-login mode, the number, the remember
                            // choice, and the password or an empty string when remember is off.
                            UserInformation.putPhoneLogin(true, LoginActivity.this);
                            UserInformation.putPhoneNumber(phone, LoginActivity.this);
                            UserInformation.putRememberPassword(rememberPwd, LoginActivity.this);
                            UserInformation.putPassword(rememberPwd ? pwd : "", LoginActivity.this);
                            App.initUserInfo(response.getJSONObject("result"));
                            showToastMessage(R.string.sign_in_success);
                            Intent initIntent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(initIntent);
                            finish();
                        } else {
                            if (cnt == 1) {
                                showToastMessage(response.getString("msg"));
                            } else {
                                // The retry reuses the same phone and password.
                                login(phone, pwd, cnt - 1);
                            }
                        }
                    } catch (Exception ex) {
                        showProgress(false);
                        showToastMessage("服务器响应错误");
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    showProgress(false);
                    showToastMessage("网络错误");
                    anError.printStackTrace();
                }
            };
            NetworkRequestUtil.getInstance().phoneLogin(phone, pwd, getLocalClassName(), listener);
        }
    }
}
