/*
 * Drives the app's sign-in screens under Robolectric: splash auto-login, phone login, sign-up,
 * forgotten password, WeChat login and the re-login done when a request is answered ret 6. Each
 * test types into the real activities through enter, clicks their buttons and follows the intent
 * each activity starts, using next, into the next activity. It then checks toasts, field errors
 * and the nickname MainActivity shows. The server that setUp waits for handles every request, so
 * results arrive asynchronously and are polled with waitFor. State shared between steps lives in
 * UserInformation, NetworkRequestUtil.cookieJar and ShadowToast's latest text, and several tests
 * clear or set it on purpose before the next step.
 */
package quavonex.com.smartcan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import quavonex.com.smartcan.activity.InputPhoneActivity;
import quavonex.com.smartcan.activity.LoginActivity;
import quavonex.com.smartcan.activity.MainActivity;
import quavonex.com.smartcan.activity.SignUpActivity;
import quavonex.com.smartcan.activity.SplashActivity;
import quavonex.com.smartcan.activity.UserCenterActivity;
import quavonex.com.smartcan.activity.ValidatePhoneActivity;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.UserInformation;
import quavonex.com.smartcan.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quavonex.com.smartcan.AppTestSupport.answer;
import static quavonex.com.smartcan.AppTestSupport.newPhone;
import static quavonex.com.smartcan.AppTestSupport.waitFor;

/** Signing in: splash auto-login, phone login, sign-up, forgot password, WeChat login, re-login on ret 6. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Password given to every account made by signUp(); it passes both the login and sign-up form
     * checks, unlike "ab" or "abc", which the tests below show being refused.
     */
    private static final String PWD = "abc12345";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no request is sent before the server answers.
        AppTestSupport.waitForServer();
        // Drops SMSSDK event handlers that activities of an earlier test left registered, so they
        // cannot react to this test's SMS requests.
        SMSSDK.unregisterAllEventHandler();
    }

    @Test
    public void splashWithSavedPhoneLoginShowsTheUserOnMain() {
        String phone = signUp();
        // A saved phone-login flag, phone and password are what the splash logs in with; the
        // expected nickname is "用户" plus the phone from index 7, e.g. 13800001234 gives "用户1234".
        UserInformation.putPhoneLogin(true, app);
        UserInformation.putPhoneNumber(phone, app);
        UserInformation.putPassword(PWD, app);
        assertEquals("用户" + phone.substring(7), nameOnMain(splash()));
    }

    @Test
    public void splashWithSavedWechatIdShowsTheUserOnMain() {
        String unionId = "wx_" + newPhone();
        // Creates the WeChat account on the server first, so the splash's login with the saved
        // union id finds it and returns its nickname.
        answer(l -> NetworkRequestUtil.getInstance().wechatLogin("t", unionId, "微信老用户", "", newPhone(), "", l));
        UserInformation.putWechatId(unionId, app);
        assertEquals("微信老用户", nameOnMain(splash()));
    }

    @Test
    public void splashWithNothingSavedOrARefusedLoginShowsMainLoggedOut() {
        // With nothing saved, Main still opens, logged out, and the splash toasts 尚未登录.
        assertEquals("未登录", nameOnMain(splash()));
        assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
        UserInformation.putPhoneLogin(true, app);
        UserInformation.putPhoneNumber(signUp(), app);
        // A saved account with the wrong password is refused: Main opens logged out and the toast
        // is 登录失败 rather than 尚未登录.
        UserInformation.putPassword("wrong999", app);
        assertEquals("未登录", nameOnMain(splash()));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLoginOpensMainWithTheUser() {
        String phone = signUp();
        LoginActivity login = logIn(phone, PWD);
        // The login request is asynchronous, so the activity finishes only after the server's
        // answer has been handled.
        waitFor("login", login::isFinishing);
        assertEquals(app.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
        assertEquals("用户" + phone.substring(7), nameOnMain(next(login)));
    }

    @Test
    public void theRememberBoxDecidesWhetherTheNextStartLogsIn() {
        String phone = signUp();
        // Two rounds trace the box's saved state. In round one (false) the box starts as checked
        // and the click unchecks it, so no credentials are kept: the splash toasts 尚未登录 and sets
        // no cookie. In round two (true) the box starts as check_not, because round one's
        // unchecked state carried over, and the click checks it: the splash logs in silently (no
        // toast) and the cookie store fills again.
        for (boolean remember : new boolean[]{false, true}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(remember ? R.drawable.check_not : R.drawable.checked, remembered(login));
            login.findViewById(R.id.iv_remember_pwd).performClick();
            logIn(login, phone, PWD);
            waitFor("login", login::isFinishing);
            // Clears the session cookie and the last toast left by this login, so any cookie or
            // toast seen afterwards comes from the splash's own login.
            NetworkRequestUtil.cookieJar.cookieStore.clear();
            ShadowToast.reset();
            splash();
            assertEquals(remember ? null : "尚未登录", ShadowToast.getTextOfLatestToast());
            assertEquals(remember, !NetworkRequestUtil.cookieJar.cookieStore.isEmpty());
        }
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersRefusal() {
        // Empty fields give a required error on both fields; "12345" is refused as a phone and
        // "ab" as a password, all before any request and without starting an activity.
        LoginActivity login = logIn("", "");
        assertEquals(app.getString(R.string.error_field_required), field(login, R.id.cellphone).getError().toString());
        assertEquals(app.getString(R.string.error_field_required), field(login, R.id.password).getError().toString());
        logIn(login, "12345", PWD);
        assertEquals(app.getString(R.string.error_invalid_phone), field(login, R.id.cellphone).getError().toString());
        logIn(login, newPhone(), "ab");
        assertEquals(app.getString(R.string.error_invalid_password), field(login, R.id.password).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A real account with a wrong password passes the local checks, so the refusal comes from
        // the server as the toast 密码错误 and the screen stays open.
        logIn(login, signUp(), "wrong999");
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpThenLogInReachesMainWithTheUsersName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(login)).setup().get();
        String phone = newPhone();
        signUp(signUp, phone, PWD, "");
        waitFor("sign-up", signUp::isFinishing);
        assertEquals(app.getString(R.string.sign_up_success), ShadowToast.getTextOfLatestToast());
        login = Robolectric.buildActivity(LoginActivity.class, next(signUp)).setup().get();
        logIn(login, phone, PWD);
        waitFor("login", login::isFinishing);
        assertEquals("用户" + phone.substring(7), nameOnMain(next(login)));
    }

    @Test
    public void signUpChecksFieldsAndShowsTheServersRefusal() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Sign-up reports its local errors as toasts, not as field errors as login does;
        // "1234567890" has ten digits and is refused as a phone.
        signUp(signUp, "", PWD, "");
        assertEquals(app.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        signUp(signUp, "1234567890", PWD, "");
        assertEquals(app.getString(R.string.error_invalid_phone), ShadowToast.getTextOfLatestToast());
        signUp(signUp, newPhone(), "abc", "");
        assertEquals(app.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        // An invite code the server does not know makes it refuse the sign-up with 邀请码不存在, and the
        // screen stays open.
        signUp(signUp, newPhone(), PWD, "SC99999");
        waitFor("the refusal", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void forgotPasswordChecksTheSmsCodeAndTheNewPasswordWorks() {
        String phone = signUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        ValidatePhoneActivity validate = Robolectric.buildActivity(ValidatePhoneActivity.class, next(login)).setup().get();
        String code = requestSms(validate, phone);
        // A code that is surely wrong: one more than the real code, wrapped to four digits, e.g.
        // "0042" gives "0043" and "9999" gives "0000". Entering it is checked on input, toasts
        // 验证失败 and leaves the next button disabled.
        enter(validate, R.id.verifyCode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(validate.findViewById(R.id.next_step_button).isEnabled());
        enter(validate, R.id.verifyCode, code);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        enter(validate, R.id.password, "new12345");
        // Passwords that differ are refused locally with 两次输入的密码不一致, before any reset request is
        // sent.
        enter(validate, R.id.verify_password, "new12346");
        validate.findViewById(R.id.next_step_button).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        enter(validate, R.id.verify_password, "new12345");
        validate.findViewById(R.id.next_step_button).performClick();
        waitFor("the reset", validate::isFinishing);
        assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());

        // Reuses the login screen still open beneath the reset screen; the new password now logs
        // in and opens Main.
        logIn(login, phone, "new12345");
        waitFor("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesABadPasswordAndAnUnknownPhone() {
        ValidatePhoneActivity validate = Robolectric.buildActivity(ValidatePhoneActivity.class).setup().get();
        // A fresh phone that was never signed up still passes the SMS check, so only the server
        // can refuse it later.
        enter(validate, R.id.verifyCode, requestSms(validate, newPhone()));
        enter(validate, R.id.password, "ab");
        validate.findViewById(R.id.next_step_button).performClick();
        assertEquals("密码格式错误~", ShadowToast.getTextOfLatestToast());
        enter(validate, R.id.password, "new12345");
        enter(validate, R.id.verify_password, "new12345");
        validate.findViewById(R.id.next_step_button).performClick();
        // The reset request for the unknown phone is refused with 该手机号尚未注册 and the screen stays
        // open.
        waitFor("the refusal", () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(validate.isFinishing());
    }

    @Test
    public void wechatLoginOfABoundAccountOpensMain() {
        String code = "c" + newPhone();
        // Registers an account under the union id that unionId derives from this auth code, so the
        // WeChat login finds that account already bound and logs straight in.
        answer(l -> NetworkRequestUtil.getInstance().wechatLogin("t", unionId(code), "微信绑定用户", "", newPhone(), "", l));
        LoginActivity login = wechatAuth(code);
        waitFor("login", login::isFinishing);
        assertEquals(app.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
        assertEquals("微信绑定用户", nameOnMain(next(login)));
    }

    @Test
    public void wechatLoginOfAnUnboundAccountBindsAPhoneAfterTheSmsCheck() {
        String code = "c" + newPhone(), phone = newPhone();
        LoginActivity login = wechatAuth(code);
        // An unbound account makes the login screen ask InputPhoneActivity for a result instead of
        // logging in.
        ShadowActivity.IntentForResult request = inputPhoneRequest(login);
        InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class, request.intent).setup().get();
        // The OK button stays hidden until the SMS code is verified, and the invite-code row
        // appears only afterwards.
        assertEquals(View.GONE, input.findViewById(R.id.okButton).getVisibility());
        enter(input, R.id.verifyCode, requestSms(input, phone));
        assertEquals(View.VISIBLE, input.findViewById(R.id.inviteCodeRL).getVisibility());
        enter(input, R.id.inviteCode, "");
        input.findViewById(R.id.okButton).performClick();
        assertTrue(input.isFinishing());
        // Hands InputPhoneActivity's result back to the login screen by hand, as Android would
        // when it finishes.
        shadowOf(login).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitFor("login", login::isFinishing);
        // The new account's nickname is "微信用户" plus characters 3 to 6 of the union id, i.e. its
        // first four hex digits, e.g. "wx_1a2b3c4d" gives "微信用户1a2b".
        assertEquals("微信用户" + unionId(code).substring(3, 7), nameOnMain(next(login)));
    }

    @Test
    public void unboundWechatLoginFailsOnACancelledPhoneCheckOrAnUnknownInviteCode() {
        LoginActivity login = wechatAuth("c" + newPhone());
        ShadowActivity.IntentForResult request = inputPhoneRequest(login);
        // A cancelled phone check ends the WeChat login with 验证手机号失败!.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("验证手机号失败!", ShadowToast.getTextOfLatestToast());
        // An accepted phone check with an invite code the server does not know is refused by the
        // server, and login stays open.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("phone", newPhone()).putExtra("code", "SC99999"));
        waitFor("the refusal", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatEntryPassesOnOnlyAcceptedResponses() {
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWechat(denied)).setup().get().isFinishing());
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWechat(shared)).setup().get().isFinishing());
        // Only the accepted share response produced a broadcast, the "share succeed" one.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("share succeed", sent.get(0).getAction());
    }

    @Test
    public void aRequestAnsweredRet6LogsInAgainAndRepeats() throws Exception {
        AppTestSupport.signUpAndLogIn(PWD);
        // UserCenterActivity is opened so that it can receive the share broadcast below.
        Robolectric.buildActivity(UserCenterActivity.class).setup();
        // Dropping the session cookie makes the share request answer ret 6; the points toast only
        // appears if the app logged in again and repeated the request.
        NetworkRequestUtil.cookieJar.cookieStore.clear();
        app.sendBroadcast(new Intent("share succeed"));
        waitFor("the share points", () -> "you got 5points".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedReLoginSendsTheUserToLogin() throws Exception {
        String phone = AppTestSupport.signUpAndLogIn(PWD);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // Changes the password on the server behind the app, so the re-login with the saved
        // password is refused, the user centre finishes and LoginActivity is started.
        answer(l -> NetworkRequestUtil.getInstance().resetPassword("t", phone, "other123", l));
        NetworkRequestUtil.cookieJar.cookieStore.clear();
        app.sendBroadcast(new Intent("share succeed"));
        waitFor("the logout", center::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String signUp() {
        String phone = newPhone();
        // A fresh phone registered on the server with PWD, an empty invite code and "t".
        answer(l -> NetworkRequestUtil.getInstance().phoneSignUp(phone, PWD, "", "t", l));
        return phone;
    }

    private static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen only after its wait and any auto-login, so this waits
        // for it to finish before reading that intent.
        waitFor("the splash time", splash::isFinishing);
        return next(splash);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nameOnMain(Intent intent) {
        // Fails the test if the splash or login led anywhere but Main.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Permissions are granted before Main is created, as Main is set up right away.
        AppTestSupport.grantPermissions();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().tv_nickname.getText().toString();
    }

    private static int remembered(LoginActivity login) {
        // The resource id the remember box's current drawable was loaded from: R.drawable.checked
        // or R.drawable.check_not.
        return shadowOf(((ImageView) login.findViewById(R.id.iv_remember_pwd)).getDrawable()).getCreatedFromResId();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void enter(Activity activity, int id, String text) {
        field(activity, id).setText(text);
        // Runs what the text change posted to the main looper, so validation that reacts to typing
        // has finished when enter returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity logIn(String phone, String password) {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
    }

    private static LoginActivity logIn(LoginActivity login, String phone, String password) {
        enter(login, R.id.cellphone, phone);
        enter(login, R.id.password, password);
        login.findViewById(R.id.phone_sign_in_button).performClick();
        return login;
    }

    private static void signUp(SignUpActivity signUp, String phone, String password, String invite) {
        enter(signUp, R.id.et_phone, phone);
        enter(signUp, R.id.et_password, password);
        enter(signUp, R.id.et_invite_code, invite);
        signUp.findViewById(R.id.btn_sign_up).performClick();
    }

    /** Types the phone, asks for the SMS and returns the code it carries. */
    private static String requestSms(Activity activity, String phone) {
        enter(activity, R.id.phone, phone);
        activity.findViewById(R.id.getVerifyCodeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The SMS request must have been accepted; the code read back is the one SMSSDK.lastCode
        // returns for this phone.
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        return SMSSDK.lastCode(phone);
    }

    private static String unionId(String code) {
        // The code's hashCode in eight lowercase hex digits after "wx_"; a negative hash prints as
        // its unsigned bits, e.g. -1 gives "wx_ffffffff".
        return "wx_" + String.format("%08x", code.hashCode());
    }

    /** LoginActivity's WeChat button, then WeChat's accepted auth response with this code. */
    private static LoginActivity wechatAuth(String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click starts the WeChat request; the accepted response is then delivered by building
        // WXEntryActivity, which must finish right away.
        login.findViewById(R.id.iv_wechat).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWechat(resp)).setup().get().isFinishing());
        return login;
    }

    private static ShadowActivity.IntentForResult inputPhoneRequest(LoginActivity login) {
        // The request for InputPhoneActivity is started only after the server's answer, so this
        // polls until it appears.
        waitFor("the phone request", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(InputPhoneActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** The intent the WeChat app sends back with its response. */
    private static Intent fromWechat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into a bundle as the SDK would, so WXEntryActivity can read it
        // back from the extras.
        resp.toBundle(bundle);
        String content = null, pkg = "com.tencent.mm";
        // The checksum extra is computed from the same content, SDK version and package that the
        // other extras carry.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, pkg));
    }
}
