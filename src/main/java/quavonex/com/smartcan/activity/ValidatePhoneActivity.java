/*
 * Runs the password reset flow for a phone number. A valid number reveals the code section. The
 * code button asks SMSSDK to send a code and starts a worker thread that counts 60 seconds down
 * through handler messages. Typing a 4-digit code submits it to SMSSDK. The registered event
 * handler turns SMSSDK results into handler messages, so all view changes happen in handleMessage.
 * After verification succeeds, the phone field locks and the next-step button checks the new
 * password before calling NetworkRequestUtil.resetPassword.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Pattern;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.UserInformation;

public class ValidatePhoneActivity extends BaseActivity {

    public static final String PHONE_KEY = "phone";

    /**
     * Message codes for handler. The first four come from the SMSSDK event handler, and the last
     * two come from the countdown thread.
     */
    private static final int SEND_CODE_SUCCESS = 100;
    private static final int SEND_CODE_ERROR = 101;
    private static final int SEND_VERIFICATION_SUCCESS = 102;
    private static final int SEND_VERIFICATION_ERROR = 103;
    private static final int KEEP_TIME_MIN = 104;
    private static final int RESET_TIME = 105;

    private EditText mCellphoneView, mPasswordTextView, mVerifyPasswordTextView;
    private Button nextStepButton;
    private Button getVerifyCodeBtn;
    private EditText verifyCode;
    private String phone, country;

    /**
     * Seconds left before a new code can be requested. It is static, so it is shared by every
     * instance of this activity and outlives any one screen.
     */
    private static int TIME = 60;

    private View verifyLayout;

    private EditText newPassword;

    /**
     * Kept so that editing the phone number does not re-enable the code button while a countdown
     * is still running.
     */
    private Thread countdown;

    public ValidatePhoneActivity(){
        setCheckLogin(false);
    }

    /**
     * Created as a field initializer with no looper argument, so it is bound to the looper of the
     * thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_CODE_SUCCESS:
                    showToastMessage("发送验证码成功");
                    break;
                case SEND_CODE_ERROR:
                    showToastMessage("发送验证码失败");
                    break;
                case SEND_VERIFICATION_SUCCESS:
                    showToastMessage("验证成功");
                    // After a successful check, the phone field is locked and the code section
                    // hidden, so the number used for the reset cannot change.
                    mCellphoneView.setEnabled(false);
                    verifyLayout.setVisibility(View.GONE);
                    nextStepButton.setEnabled(true);
                    break;
                case SEND_VERIFICATION_ERROR:
                    showToastMessage("验证失败");
                    break;
                case KEEP_TIME_MIN:
                    // The current value is shown before it is decremented, so the first tick shows
                    // 60 and the next shows 59.
                    getVerifyCodeBtn.setText(getString(R.string.get_code_left_time, TIME--));
                    getVerifyCodeBtn.setEnabled(false);
                    break;
                case RESET_TIME:
                    // Restores the full 60 seconds so the next request starts a fresh countdown.
                    TIME = 60;
                    getVerifyCodeBtn.setEnabled(true);
                    getVerifyCodeBtn.setText(R.string.get_verify_code);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_validate_phone);
        setStatusBar();

        initViews();
    }

    private void initViews() {
        mCellphoneView = (EditText) findViewById(R.id.phone);
        mPasswordTextView = (EditText) findViewById(R.id.password);
        mVerifyPasswordTextView = (EditText) findViewById(R.id.verify_password);
        verifyLayout = findViewById(R.id.verify_rl);
        verifyLayout.setVisibility(View.GONE);
        // Reads the same R.id.password view as mPasswordTextView, and nextStepButton treats it as
        // the new password.
        newPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        verifyCode = (EditText) findViewById(R.id.verifyCode);
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String code = s.toString().trim();
                // Submits as soon as the trimmed input reaches exactly four characters, with
                // country code "86" and the phone saved by the phone watcher.
                if (code.length() == 4) {
                    SMSSDK.submitVerificationCode("86", phone, code);
                }
            }
        });
        getVerifyCodeBtn = (Button) findViewById(R.id.getVerifyCodeBtn);
        getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so repeated taps cannot start a second request or thread
                // before the first tick arrives.
                getVerifyCodeBtn.setEnabled(false);
                verifyCode.setVisibility(View.VISIBLE);
                SMSSDK.getVerificationCode("86", phone, new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        return false;
                    }
                });
                countdown = new Thread() {
                    @Override
                    public void run() {
                        // Sleeps about a second per tick and posts KEEP_TIME_MIN. The loop ends
                        // once TIME reaches zero or the activity is destroyed, and RESET_TIME is
                        // then posted in either case.
                        while (TIME > 0 && !ValidatePhoneActivity.this.isDestroyed()) {
                            try {
                                Thread.sleep(999);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(KEEP_TIME_MIN);
                        }
                        handler.sendEmptyMessage(RESET_TIME);
                    }
                };
                countdown.start();
            }
        });
        // Stays off until the phone watcher sees a valid number.
        getVerifyCodeBtn.setEnabled(false);
        nextStepButton = (Button) findViewById(R.id.next_step_button);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwd = newPassword.getText().toString().trim();
                // Accepts 6 to 20 ASCII letters or digits only. For example, "abc12" fails at five
                // characters and "abc123" passes.
                boolean result = Pattern.matches("^[0-9a-zA-Z]{6,20}$", passwd);
                if (!result) {
                    showToastMessage("密码格式错误~");
                } else if (!passwd.equals(mVerifyPasswordTextView.getText().toString().trim())) {
                    showToastMessage(R.string.error_inconsistent_pwd);
                } else {
                    resetPassword(passwd);
                }
            }
        });
        // Enabled only by SEND_VERIFICATION_SUCCESS.
        nextStepButton.setEnabled(false);
        mCellphoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The number must be 11 digits starting with 1. Each valid edit hides the code
                // input again until a code is requested.
                if (!TextUtils.isEmpty(text) && (Pattern.matches("^1\\d{10}$", text))) {
                    phone = text;
                    verifyLayout.setVisibility(View.VISIBLE);
                    verifyCode.setVisibility(View.GONE);
                    // a running countdown keeps the button off until it ends
                    getVerifyCodeBtn.setEnabled(countdown == null || !countdown.isAlive());
                } else {
                    verifyLayout.setVisibility(View.GONE);
                }
            }
        });
        registerHandler();
    }

    /**
     * The request is tagged "reset password". On ret 0, an empty string is written as the saved
     * password through UserInformation and the screen closes. Otherwise the server's "msg" is
     * shown.
     */
    private void resetPassword(String newPwd) {
        NetworkRequestUtil.getInstance().resetPassword("reset password",phone, newPwd, 
                new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int ret = response.getInt("ret");
                    if (ret == 0) {
                        showToastMessage("重置成功！");
                        UserInformation.putPassword("",ValidatePhoneActivity.this);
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
                showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }

    private void registerHandler() {
        // Only a get-code or submit-code event produces a message, with success or error picked by
        // whether result equals RESULT_COMPLETE.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 回调完成
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 获取验证码成功
                        handler.sendEmptyMessage(SEND_CODE_SUCCESS);
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(SEND_VERIFICATION_SUCCESS);
                    }
                } else {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(SEND_CODE_ERROR);
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(SEND_VERIFICATION_ERROR);
                    }
                }
                super.afterEvent(event, result, data);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK event handler, including the one added in registerHandler, so none
        // posts to handler after destruction.
        SMSSDK.unregisterAllEventHandler();
    }
}
