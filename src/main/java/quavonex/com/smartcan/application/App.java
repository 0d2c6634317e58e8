/*
 * Sets up networking, image loading and the local database at start-up and exposes itself through
 * a static getter. It also manages the signed-in user: the server's user JSON becomes the cached
 * User row, and logout wipes that row, the saved login preferences and the request cookies. The
 * WeChat API object is created on first use.
 */
package quavonex.com.smartcan.application;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import quavonex.com.smartcan.dao.UserDAO;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.LiteOrmDBUtil;
import quavonex.com.smartcan.util.UserInformation;
import quavonex.com.smartcan.util.Utils;

public class App extends Application {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static App instance;
    private IWXAPI iwxapi;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, and ImageUtil and WXEntryActivity depend
        // on it.
        instance = this;
        AndroidNetworking.initialize(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // LiteOrmDBUtil methods fail until this runs, so it must come before any database access.
        LiteOrmDBUtil.init(this);
    }

    public static User userInstance() {
        return UserDAO.getUser();
    }

    public static void initUserInfo(JSONObject userInfo) {
        User user = new User();
        Utils.setValues(userInfo, user);
        // Clearing first means a repeated login replaces the cached user instead of adding a
        // second one.
        UserDAO.deleteAll();
        UserDAO.add(user);
    }

    public static void logout(Context context) {
        UserDAO.deleteAll();
        // The phone number and the remember-password flag are kept. The password and WeChat id are
        // set to empty strings rather than removed, so their getters then return "" instead of
        // null.
        UserInformation.putPhoneLogin(false, context);
        UserInformation.putPassword("", context);
        UserInformation.putWechatId("", context);
        NetworkRequestUtil.cookieJar.cookieStore.clear();
    }

    public IWXAPI getIwxapi() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
            iwxapi.registerApp(APP_ID);
        }
        return iwxapi;
    }
}
