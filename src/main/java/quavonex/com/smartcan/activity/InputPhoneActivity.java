/*
 * Collects a phone number, verifies it by SMS, then hands it back to the caller through setResult
 * along with an optional invite code. The phone watcher stores a number once it matches the
 * 11-digit pattern and reveals the code area. The get-code button asks SMSSDK to send a code and
 * starts a countdown thread, and typing a 4-character code submits it. SMSSDK results reach an
 * EventHandler that only posts message codes; the main-thread handler makes every UI change,
 * including countdown ticks. After a successful verification the phone field locks and the OK
 * button finishes with "phone" and "code" extras.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import java.util.regex.Pattern;

import quavonex.com.smartcan.R;

/**
 * Implements OnClickListener only for okButton; the other buttons and fields use their own
 * anonymous listeners.
 */
public class InputPhoneActivity extends BaseActivity implements View.OnClickListener {

    // 验证成功以后的UI变化: 1.验证按钮消失，邀请码出现，hint出现 2.输入框不可用 3.确定按钮出现
    private Button getVerifyCodeBtn;
    private EditText mCellphoneView;
    private View verifyLayout;
    private EditText verifyCode;
    private View inviteCodeRL;
    private EditText inviteCode;
    private TextView hint;
    private Button okButton;
    private ImageView okImage;

    /**
     * Last number that passed the pattern check, null until then. Both SMS calls use it and it is
     * what gets returned; editing the field into an invalid number does not clear it.
     */
    private String phone;
    /**
     * Filled from the invite-code field only when OK is pressed.
     */
    private String code;
    private String country;

    /**
     * Message codes posted to handler: the first four carry SMSSDK results, the last two drive the
     * countdown.
     */
    private static final int SEND_CODE_SUCCESS = 100;
    private static final int SEND_CODE_ERROR = 101;
    private static final int SEND_VERIFICATION_SUCCESS = 102;
    private static final int SEND_VERIFICATION_ERROR = 103;
    private static final int KEEP_TIME_MIN = 104;
    private static final int RESET_TIME = 105;

    /**
     * Seconds left on the countdown. Being static, one value is shared by every instance of this
     * activity; the handler decrements it and RESET_TIME sets it back to 60.
     */
    private static int TIME = 60;

    /**
     * Most recently started countdown thread; the phone watcher checks isAlive() on it so
     * re-entering a valid number cannot re-enable the button mid-countdown.
     */
    private Thread countdown;

    public InputPhoneActivity() {
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_phone);
        setStatusBar();

        initViews();
    }

    private void initViews() {
        verifyLayout = findViewById(R.id.verify_rl);
        verifyLayout.setVisibility(View.GONE);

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
                // Submits as soon as the trimmed text is exactly 4 characters, e.g. typing "1234"
                // submits once, and deleting a digit then retyping it submits again; a fifth
                // character is ignored.
                String code = s.toString().trim();
                if (code.length() == 4) {
                    // Uses the stored phone, not the phone field's current text; the outcome
                    // arrives in the EventHandler from registerHandler.
                    SMSSDK.submitVerificationCode("86", phone, code);
                }
            }
        });

        inviteCode = (EditText) findViewById(R.id.inviteCode);

        // These views start hidden and are shown only by SEND_VERIFICATION_SUCCESS in the handler.
        okImage = (ImageView) findViewById(R.id.okImage);
        okImage.setVisibility(View.GONE);
        inviteCodeRL = findViewById(R.id.inviteCodeRL);
        inviteCodeRL.setVisibility(View.GONE);
        hint = (TextView) findViewById(R.id.hint);
        hint.setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.GONE);

        getVerifyCodeBtn = (Button) findViewById(R.id.getVerifyCodeBtn);
        getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送短信，传入国家区号和手机号码
                getVerifyCodeBtn.setEnabled(false);
                // The code field appears only once a code has been requested; the phone watcher
                // hides it again each time a valid number is entered.
                verifyCode.setVisibility(View.VISIBLE);
                SMSSDK.getVerificationCode("86", phone, new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        return false;
                    }
                });
                // 倒计时，每秒刷新一次按钮文字；页面关闭后不再继续
                countdown = new Thread() {
                    @Override
                    public void run() {
                        // The loop ends when the handler has counted TIME down to 0, and
                        // RESET_TIME is posted after the loop either way. The thread only posts
                        // messages and never touches views, which must be changed on the main
                        // thread.
                        while (TIME > 0 && !InputPhoneActivity.this.isDestroyed()) {
                            try {
                                // An interrupted sleep is only logged; the loop goes on to the
                                // next tick.
                                Thread.sleep(999);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            handler.sendEmptyMessage(KEEP_TIME_MIN);
                        }
                        handler.sendEmptyMessage(RESET_TIME);
                    }
                };
                countdown.start();
            }
        });
        // Disabled until the phone watcher sees a valid number.
        getVerifyCodeBtn.setEnabled(false);

        mCellphoneView = (EditText) findViewById(R.id.phone);
        mCellphoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//s:变化后的所有字符
            }

            @Override
            public void afterTextChanged(Editable s) {//s:变化后的所有字符
                String text = s.toString().trim();

                // Example: "13812345678" (1 followed by 10 digits) is accepted; "1381234567" or
                // "23812345678" hide the code area.
                if (!TextUtils.isEmpty(text) && Pattern.matches("^1\\d{10}$", text)) {
                    phone = text;
                    verifyLayout.setVisibility(View.VISIBLE);
                    verifyCode.setVisibility(View.GONE);
                    // 倒计时未结束时按钮保持不可用
                    getVerifyCodeBtn.setEnabled(countdown == null || !countdown.isAlive());
                } else {
                    verifyLayout.setVisibility(View.GONE);
                }
            }
        });
        // Registration is paired with unregisterAllEventHandler in onDestroy.
        registerHandler();
    }

    private void registerHandler() {
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Touches no views; it only maps (event, result) to a message, so a completed
                // get-code event becomes SEND_CODE_SUCCESS and any other result for it
                // SEND_CODE_ERROR. Events of any other type post nothing.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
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

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, the main thread.
     */
    private android.os.Handler handler = new android.os.Handler() {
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
                    // Locks the number so the verified phone cannot be edited before it is
                    // returned.
                    mCellphoneView.setEnabled(false);
                    okImage.setVisibility(View.VISIBLE);
                    inviteCodeRL.setVisibility(View.VISIBLE);
                    hint.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);

                    verifyLayout.setVisibility(View.GONE);
                    break;
                case SEND_VERIFICATION_ERROR:
                    showToastMessage("验证失败");
                    break;
                case KEEP_TIME_MIN:
                    // Shows the current value and then decrements: the first tick shows 60 and
                    // leaves TIME at 59.
                    getVerifyCodeBtn.setText(getString(R.string.get_code_left_time, TIME--));
                    getVerifyCodeBtn.setEnabled(false);
                    break;
                case RESET_TIME:
                    // Restores the full 60 seconds for the next request and lets the user ask for
                    // a new code.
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
    protected void onDestroy() {
        super.onDestroy();
        // Removes the EventHandler registered in registerHandler so SMS results stop posting to
        // this handler.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                if (phone == null || TextUtils.isEmpty(phone)) {
                    showToastMessage("请输入手机号");
                }
                code = inviteCode.getText().toString();
                // "phone" and "code" are the keys LoginActivity reads in onActivityResult for
                // REQ_INPUT_PHONE.
                setResult(RESULT_OK, new Intent().putExtra("phone", phone).putExtra("code", code));
                finish();
                break;
            default:
                break;
        }
    }
}
