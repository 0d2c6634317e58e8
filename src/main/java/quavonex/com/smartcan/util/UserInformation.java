/*
 * Typed wrapper over one private SharedPreferences file that holds login choices. Each put opens
 * an editor and applies one key, and each get reads that key with its own default.
 */
package quavonex.com.smartcan.util;

import android.content.Context;
import android.content.SharedPreferences;

/* 保存在本地的登录信息 */
public class UserInformation {
    private static final String PHONE_LOGIN = "phoneLogin";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PASSWORD = "password";
    private static final String WECHAT_ID = "wechatId";
    private static final String REMEMBER_PASSWORD = "rememberPassword";

    /**
     * Looked up on every call. Android returns the same cached preferences object for a given
     * name, so the file is not reread each time.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_information", Context.MODE_PRIVATE);
    }

    public static void putPhoneLogin(boolean phoneLogin, Context context) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // it already sees the new value.
        sp(context).edit().putBoolean(PHONE_LOGIN, phoneLogin).apply();
    }

    public static boolean getPhoneLogin(Context context) {
        return sp(context).getBoolean(PHONE_LOGIN, false);
    }

    public static void putPhoneNumber(String phone, Context context) {
        sp(context).edit().putString(PHONE_NUMBER, phone).apply();
    }

    public static String getPhoneNumber(Context context) {
        // Returns null only when no number has ever been saved; App.logout leaves this key
        // untouched.
        return sp(context).getString(PHONE_NUMBER, null);
    }

    public static void putPassword(String password, Context context) {
        sp(context).edit().putString(PASSWORD, password).apply();
    }

    public static String getPassword(Context context) {
        return sp(context).getString(PASSWORD, null);
    }

    public static void putWechatId(String wechatId, Context context) {
        sp(context).edit().putString(WECHAT_ID, wechatId).apply();
    }

    public static String getWechatId(Context context) {
        return sp(context).getString(WECHAT_ID, null);
    }

    public static void putRememberPassword(boolean rememberPassword, Context context) {
        sp(context).edit().putBoolean(REMEMBER_PASSWORD, rememberPassword).apply();
    }

    public static boolean getRememberPassword(Context context) {
        // Defaults to true, unlike the phone-login flag, so remembering stays on until it is
        // turned off.
        return sp(context).getBoolean(REMEMBER_PASSWORD, true);
    }
}
