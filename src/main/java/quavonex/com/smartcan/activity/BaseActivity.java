/*
 * Base for the app's screens. onCreate sends the user to LoginActivity and finishes when login
 * checking is on and App.userInstance() is null; otherwise it hands off to the subclass's
 * onMyCreate. It also supplies shared helpers: status-bar colouring and height, receiver
 * registration, short toasts, and launching activities, including WebActivity with a
 * WebTransportModel.
 */
package quavonex.com.smartcan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.bean.WebTransportModel;

public abstract class BaseActivity extends Activity {
    protected int statusBarHeight;
    /**
     * Defaults to true. Screens reachable without login clear it in their constructor, which runs
     * before onCreate reads it.
     */
    private boolean checkLogin = true;

    protected void setCheckLogin(boolean checkLogin) {
        this.checkLogin = checkLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return skips onMyCreate, so the subclass's views and fields stay unset for this
        // instance, which is then finished.
        if (checkLogin && App.userInstance() == null) {
            startActivity(this, LoginActivity.class);
            finish();
            return;
        }
        onMyCreate(savedInstanceState);
    }

    protected abstract void onMyCreate(Bundle savedInstanceState);

    protected void setStatusBar() {
        TypedValue color = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorPrimary, color, true)) {
            getWindow().setStatusBarColor(color.data);
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Stays 0 if the platform has no status_bar_height dimen or if setStatusBar is never
        // called.
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /* 只接收本应用发出的广播，其他应用发不进来 */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the not-exported flag is passed. Older versions instead require senders to
        // hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "quavonex.com.smartcan.permission.APP_BROADCAST", null);
        }
    }

    protected void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    protected void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    protected void openWebActivity(String url, int titleRes) {
        // The two-argument form always sends the login cookies.
        openWebActivity(url, titleRes, true);
    }

    /* withSession: 网页是否带上当前登录的cookie */
    protected void openWebActivity(String url, int titleRes, boolean withSession) {
        WebTransportModel model = new WebTransportModel();
        model.url = url;
        model.title = titleRes;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.BEAN, model);
        intent.putExtra(WebActivity.WITH_SESSION, withSession);
        startActivity(intent);
    }
}
