/*
 * Shows the splash layout while trying an automatic login through NetworkRequestUtil, then opens
 * MainActivity. The login is tried up to three times. Either the first success or the last failure
 * ends the retries. Navigation is delayed so the splash stays on screen for at least SHOW_TIME_MIN
 * milliseconds from when mStartTime was recorded in onMyCreate.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.http.INetworkRequestUtil;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.MainHandler;

public class SplashActivity extends BaseActivity {

    private static final int SHOW_TIME_MIN = 3000;
    private long mStartTime;

    public SplashActivity(){
        // Passes false to the base class's setCheckLogin from the constructor, before any
        // lifecycle callback runs.
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_splash);
        mStartTime = System.currentTimeMillis();
        attemptLogin(3);
    }

    /**
     * Retries recursively with retries counting down: 3 and 2 retry on error, and at 1 any error
     * is shown as a toast and navigation goes ahead anyway.
     */
    private void attemptLogin(final int retries){
        NetworkRequestUtil.getInstance().attemptLogin(new INetworkRequestUtil.AutoLoginCallback(){
            @Override
            public void onResult(String error){
                if (retries == 1 || error == null){
                    if (error != null){
                        showToastMessage(error);
                    }
                    final long loadingTime = System.currentTimeMillis() - mStartTime;
                    MainHandler.run(new Runnable(){
                        @Override
                        public void run(){
                            // For example, a login finishing after 1200 ms schedules
                            // goToMainActivity 1800 ms later, while one taking 3500 ms navigates
                            // at once.
                            if (loadingTime < SHOW_TIME_MIN){
                                MainHandler.run(goToMainActivity, SHOW_TIME_MIN - loadingTime);
                            } else {
                                MainHandler.run(goToMainActivity);
                            }
                        }
                    });
                } else {
                    attemptLogin(retries - 1);
                }
            }
        });
    }

    /**
     * Finishing the splash after starting MainActivity keeps it off the back stack, and the fade
     * animations replace the default transition.
     */
    Runnable goToMainActivity = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    };
}
