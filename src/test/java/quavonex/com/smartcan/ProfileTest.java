/*
 * Walks the profile screens under Robolectric against the app's server: nickname, email, avatar,
 * name-card code, password reset, WeChat row, addresses, user centre figures, sharing points and
 * logout. Before each test a new phone user signs up and logs in, so no test sees another's data.
 * open takes the next intent a screen started and builds the child from it, as the app chains its
 * screens. hand returns the child's result to the parent through that same intent, so each hand
 * must follow the open it belongs to.
 */
package quavonex.com.smartcan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import quavonex.com.smartcan.activity.EditAddressActivity;
import quavonex.com.smartcan.activity.LoginActivity;
import quavonex.com.smartcan.activity.MainActivity;
import quavonex.com.smartcan.activity.ManageAddressActivity;
import quavonex.com.smartcan.activity.ModifyEmailActivity;
import quavonex.com.smartcan.activity.ModifyNicknameActivity;
import quavonex.com.smartcan.activity.MyAchievementActivity;
import quavonex.com.smartcan.activity.NameCardActivity;
import quavonex.com.smartcan.activity.ProtectionHistoryActivity;
import quavonex.com.smartcan.activity.ResetPasswordActivity;
import quavonex.com.smartcan.activity.SettingsActivity;
import quavonex.com.smartcan.activity.ShareActivity;
import quavonex.com.smartcan.activity.UserCenterActivity;
import quavonex.com.smartcan.activity.UserProfileActivity;
import quavonex.com.smartcan.activity.WebActivity;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.bean.WebTransportModel;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quavonex.com.smartcan.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The signed-up phone; the default nickname and the reset screen's phone extra are derived
     * from it.
     */
    private String phone;
    /**
     * The intent open took last; hand needs it so receiveResult matches the parent's request.
     */
    private Intent started;

    @Before
    public void logIn() throws Exception {
        phone = AppTestSupport.signUpAndLogIn("pass1234");
        AppTestSupport.grantPermissions();
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // setup takes the child through create, start and resume with the intent the parent sent.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits first, because many saves finish only after the server answers.
     */
    private void hand(Activity parent, Activity child) {
        waitFor("the screen to close", child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Builds a screen with no intent, as if it were launched directly.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void nicknameChangeShowsOnProfile() {
        UserCenterActivity center = start(UserCenterActivity.class);
        center.findViewById(R.id.iv_header).performClick();
        UserProfileActivity profile = open(center, UserProfileActivity.class);
        profile.findViewById(R.id.rl_nickname).performClick();
        ModifyNicknameActivity modify = open(profile, ModifyNicknameActivity.class);
        // The edit field starts with the current name, by default "用户" plus the phone's last four
        // digits.
        assertEquals("用户" + phone.substring(7), text(modify, R.id.et_nickname));
        type(modify, R.id.et_nickname, "小绿");
        modify.findViewById(R.id.btn_save).performClick();
        hand(profile, modify);
        assertEquals("小绿", text(profile, R.id.tv_nickname));
        // UserCenterActivity was handed no result, yet it shows the new name too.
        assertEquals("小绿", text(center, R.id.tv_nickname));
        assertEquals("保存成功", toast());
    }

    @Test
    public void emptyOrLongNicknameAndBadEmailAreRefusedAndEmailShows() {
        UserProfileActivity profile = start(UserProfileActivity.class);
        profile.findViewById(R.id.rl_nickname).performClick();
        ModifyNicknameActivity nick = open(profile, ModifyNicknameActivity.class);
        // Spaces alone count as empty, and 17 characters is one past the 16-character limit; after
        // both refusals the screen stays open.
        type(nick, R.id.et_nickname, "  ");
        nick.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", toast());
        type(nick, R.id.et_nickname, "12345678901234567");
        nick.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能超过16个字", toast());
        assertFalse(nick.isFinishing());

        assertEquals("暂无", text(profile, R.id.tv_email));
        profile.findViewById(R.id.rl_email).performClick();
        ModifyEmailActivity email = open(profile, ModifyEmailActivity.class);
        // The address is tried empty, then without an @, then valid; only the valid one closes the
        // screen.
        email.findViewById(R.id.btn_save).performClick();
        assertEquals("邮箱不能为空", toast());
        type(email, R.id.et_email, "green.at.example");
        email.findViewById(R.id.btn_save).performClick();
        assertEquals("邮箱格式不正确", toast());
        type(email, R.id.et_email, "green@example.com");
        email.findViewById(R.id.btn_save).performClick();
        hand(profile, email);
        assertEquals("green@example.com", text(profile, R.id.tv_email));
        // The refused nickname attempts above left the stored nickname unchanged.
        assertEquals("用户" + phone.substring(7), text(profile, R.id.tv_nickname));
    }

    @Test
    public void albumAvatarIsCroppedUploadedAndShown() throws Exception {
        // The crop step shares the picked image through FileProvider, whose cached roots belong to
        // earlier tests.
        AppTestSupport.forgetFileProviderRoots();
        UserCenterActivity center = start(UserCenterActivity.class);
        UserProfileActivity profile = start(UserProfileActivity.class);
        profile.findViewById(R.id.iv_header).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Camera permission is denied and the request is answered with empty arrays, so the screen
        // must fall back to its not-granted toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        popup.getContentView().findViewById(R.id.tv_camera).performClick();
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(profile.getString(R.string.error_camera_not_granted), toast());
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 120x80 PNG written to the cache dir is handed back as the gallery's pick.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent's uri points at a copy under the app's external files. Stripping the
        // external_files segment maps it back to that file, which must match the picked file's
        // size.
        File copy = new File(profile.getExternalFilesDir(null), crop.getData().getPath().replace("/external_files/", ""));
        assertEquals(picked.length(), copy.length());
        assertTrue(crop.getBooleanExtra("return-data", false));
        // The crop is answered with a bitmap of the size the intent asked for through outputX and
        // outputY, painted red so it can be recognised later.
        Bitmap cropped = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the new avatar", () -> "保存成功".equals(toast()));
        String picture = App.userInstance().getPicture();
        // The server's stored picture path for an upload begins with "upload".
        assertTrue(picture, picture.startsWith("upload"));
        for (Activity a : new Activity[]{profile, center}) {
            ImageView header = a.findViewById(R.id.iv_header);
            // Pixel (5, 5) must have a red channel above 0xf0 (240), which a blank avatar would
            // not give; both screens must show it.
            waitFor("the cropped avatar shown", () -> header.getDrawable() instanceof BitmapDrawable
                    && Color.red(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(5, 5)) > 0xf0);
        }
    }

    @Test
    public void nameCardQrCodeDecodesToUserId() throws Exception {
        NameCardActivity card = start(NameCardActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Reads the card's QR bitmap back through ZXing from its ARGB pixels; the text is Base64
        // of a JSON object whose id must be the user's.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        JSONObject content = new JSONObject(new String(Base64.decode(text, Base64.DEFAULT)));
        assertEquals(App.userInstance().getUserId(), content.getInt("id"));
    }

    @Test
    public void originPasswordCheckThenResetWorksAtNextLogin() {
        UserProfileActivity profile = start(UserProfileActivity.class);
        profile.findViewById(R.id.rl_modify_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView error = dialog.findViewById(R.id.error);
        // The dialog checks the current password three times: empty, wrong, then right. Only the
        // right one closes it and opens the reset screen.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能为空", error.getText().toString());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("wrong99");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码错误", error.getText().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("pass1234");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        ResetPasswordActivity reset = open(profile, ResetPasswordActivity.class);
        assertEquals(phone, started.getStringExtra("phone"));
        reset.findViewById(R.id.rl_submit_modify_pwd).performClick();
        assertEquals("此项为必填项", toast());
        // This password is 21 characters, one over the 6–20 range, so it is refused before the
        // mismatch check is reached.
        type(reset, R.id.et_password, "Sunflower2025abcdefgh");
        type(reset, R.id.et_verify_password, "Sunflower2025abcdefgh");
        reset.findViewById(R.id.rl_submit_modify_pwd).performClick();
        assertEquals("密码为6-20位字母或数字", toast());
        type(reset, R.id.et_password, "Sunflower2025");
        type(reset, R.id.et_verify_password, "Sunflower2026");
        reset.findViewById(R.id.rl_submit_modify_pwd).performClick();
        assertEquals("两次输入的密码不一致", toast());
        type(reset, R.id.et_verify_password, "Sunflower2025");
        reset.findViewById(R.id.rl_submit_modify_pwd).performClick();
        waitFor("the reset", reset::isFinishing);
        assertEquals("重置成功！", toast());

        // The old password must now fail, and the new one must log in and start MainActivity.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.cellphone, phone);
        type(login, R.id.password, "pass1234");
        login.findViewById(R.id.phone_sign_in_button).performClick();
        waitFor("the refusal", () -> "密码错误".equals(toast()));
        type(login, R.id.password, "Sunflower2025");
        login.findViewById(R.id.phone_sign_in_button).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatRowShowsWhetherTheUserHasAWechatId() throws Exception {
        assertEquals("未绑定", text(start(UserProfileActivity.class), R.id.tv_wechat));
        // Logs in through WeChat with an id built from the phone and a fresh phone number; the row
        // then reads the reloaded user info.
        JSONObject wechat = AppTestSupport.answer(l -> NetworkRequestUtil.getInstance().wechatLogin("t", "wx_" + phone, "微信用户", "",
                AppTestSupport.newPhone(), "", l));
        App.initUserInfo(wechat.getJSONObject("result"));
        assertEquals("已绑定", text(start(UserProfileActivity.class), R.id.tv_wechat));
    }

    /**
     * A negative row means the add button; otherwise the list item at row is clicked, with row
     * also passed as its id.
     */
    private EditAddressActivity editRow(ManageAddressActivity manage, int row) {
        ListView list = manage.findViewById(R.id.lv_address);
        if (row < 0) {
            manage.findViewById(R.id.btn_add_address).performClick();
        } else {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        return open(manage, EditAddressActivity.class);
    }

    private void save(ManageAddressActivity manage, EditAddressActivity edit) {
        edit.findViewById(R.id.btn_save).performClick();
        hand(manage, edit);
        // populateItems makes the ListView build its child views, so getChildAt and findViewById
        // on rows work.
        shadowOf((ListView) manage.findViewById(R.id.lv_address)).populateItems();
    }

    @Test
    public void addressIsAddedEditedAndMadeDefault() {
        UserProfileActivity profile = start(UserProfileActivity.class);
        profile.findViewById(R.id.rl_my_addresses).performClick();
        ManageAddressActivity manage = open(profile, ManageAddressActivity.class);
        ListView list = manage.findViewById(R.id.lv_address);
        assertEquals(0, list.getCount());

        EditAddressActivity add = editRow(manage, -1);
        // A new address is opened with POSITION -2; an edited one carries its list position.
        assertEquals(-2, started.getIntExtra("POSITION", 0));
        assertEquals("新增地址", text(add, R.id.title));
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "1234");
        type(add, R.id.et_address, "西湖区文三路1号");
        add.findViewById(R.id.btn_save).performClick();
        // A four-digit phone is refused with a toast.
        assertEquals("请输入正确的手机号", toast());
        type(add, R.id.et_phone, "13800001111");
        save(manage, add);
        assertEquals(1, list.getCount());
        assertEquals("西湖区文三路1号", text(manage, R.id.tv_address));
        // The first address, saved without the default switch, shows no default badge.
        assertEquals(View.GONE, manage.findViewById(R.id.tv_default).getVisibility());

        EditAddressActivity edit = editRow(manage, 0);
        assertEquals(0, started.getIntExtra("POSITION", -1));
        assertEquals("编辑地址", text(edit, R.id.title));
        assertEquals("张三", text(edit, R.id.et_name));
        type(edit, R.id.et_address, "西湖区文三路2号");
        // Tapping the row sets the address as default, and the row's label changes to match.
        edit.findViewById(R.id.rl_set_default).performClick();
        assertEquals("默认地址", text(edit, R.id.tv_set_default));
        save(manage, edit);
        assertEquals(1, list.getCount());
        assertEquals("西湖区文三路2号", text(manage, R.id.tv_address));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_default).getVisibility());

        EditAddressActivity same = editRow(manage, 0);
        assertTrue(started.getBooleanExtra("isDefault", false));
        // Saving with nothing changed finishes at once with RESULT_CANCELED, so the manage screen
        // gets nothing to reload.
        same.findViewById(R.id.btn_save).performClick();
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        EditAddressActivity second = editRow(manage, -1);
        type(second, R.id.et_name, "李四");
        type(second, R.id.et_phone, "13800002222");
        type(second, R.id.et_address, "西湖区文三路3号");
        // Making the second address default takes the badge from the first; the new address is
        // listed second.
        second.findViewById(R.id.rl_set_default).performClick();
        save(manage, second);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_default).getVisibility());
    }

    @Test
    public void userCenterShowsFiguresAndOpensItsScreens() {
        UserCenterActivity center = start(UserCenterActivity.class);
        // Checks that the receivers UserCenterActivity registered are not exported.
        AppTestSupport.assertReceiversTakeOnlyTheAppsBroadcasts();
        assertEquals("用户" + phone.substring(7), text(center, R.id.tv_nickname));
        assertEquals("0.0kg", text(center, R.id.tv_weight));
        assertEquals("Lv1", text(center, R.id.tv_rank));
        center.findViewById(R.id.rl_achievement).performClick();
        Intent web = shadowOf(center).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The achievement row opens WebActivity, with its page carried as a WebTransportModel
        // under WebActivity.BEAN.
        assertTrue(((WebTransportModel) web.getSerializableExtra(WebActivity.BEAN)).url.endsWith("my_achievement.do"));
        center.findViewById(R.id.rl_rank).performClick();
        ShareActivity share = open(center, ShareActivity.class);
        assertEquals(App.userInstance().getInvitationCode(), text(share, R.id.tv_invitation_code));

        for (Class<? extends Activity> cls : new Class[]{MyAchievementActivity.class, ProtectionHistoryActivity.class,
                UserCenterActivity.class}) {
            // getActivityInfo throws PackageManager.NameNotFoundException for an activity missing
            // from the manifest, which becomes an assertion error naming the class.
            try {
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                        new ComponentName(RuntimeEnvironment.getApplication(), cls), 0);
            } catch (Exception e) {
                throw new AssertionError(cls + " is not registered", e);
            }
        }
        MyAchievementActivity achievement = start(MyAchievementActivity.class);
        assertEquals("总积分：0", text(achievement, R.id.tv_points));
        // The history screen must stay open after setup rather than finishing straight away.
        assertFalse(start(ProtectionHistoryActivity.class).isFinishing());
    }

    @Test
    public void sharingGivesPointsOncePerDayShownAtNextLogin() throws Exception {
        UserCenterActivity center = start(UserCenterActivity.class);
        assertEquals("0", text(center, R.id.tv_points));
        center.findViewById(R.id.rl_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing WeChat friend closes the popup; shareAnswered then plays WeChat's reply.
        popup.getContentView().findViewById(R.id.rl_wechat_friend).performClick();
        assertFalse(popup.isShowing());
        shareAnswered();
        waitFor("the share points", () -> "you got 5points".equals(toast()));
        // A second share on the same day earns nothing and is refused.
        shareAnswered();
        waitFor("the refusal", () -> "获取失败".equals(toast()));
        // The points show only after the user info is refreshed from a new login answer.
        App.initUserInfo(AppTestSupport.answer(l -> NetworkRequestUtil.getInstance().phoneLogin(phone, "pass1234", "t", l))
                .getJSONObject("result"));
        assertEquals("5", text(start(UserCenterActivity.class), R.id.tv_points));
    }

    private static void shareAnswered() {
        // Builds the reply WeChat would send after a successful share, as extras on the intent
        // that starts WXEntryActivity, which must handle it and finish.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent intent = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_content", (String) null)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void logoutFromSettingsAndFromUserCenter() throws Exception {
        UserCenterActivity center = start(UserCenterActivity.class);
        center.findViewById(R.id.iv_header).performClick();
        UserProfileActivity profile = open(center, UserProfileActivity.class);
        // Settings is opened from the centre while the profile screen is still open, so logout
        // must close all three.
        center.findViewById(R.id.iv_settings).performClick();
        SettingsActivity settings = open(center, SettingsActivity.class);
        settings.findViewById(R.id.rl_logout).performClick();
        waitFor("the logout", settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(center.isFinishing());
        assertTrue(profile.isFinishing());
        // Logout also clears the user the app holds.
        assertNull(App.userInstance());

        // A new user logs in so the centre's own logout row can be checked the same way.
        AppTestSupport.signUpAndLogIn("pass1234");
        UserCenterActivity again = start(UserCenterActivity.class);
        again.findViewById(R.id.rl_logout).performClick();
        waitFor("the logout", again::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.userInstance());
    }
}
