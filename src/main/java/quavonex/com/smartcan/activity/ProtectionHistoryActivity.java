/*
 * Shows the protection history screen by inflating its layout and applying the status bar style.
 * Its view and data setup methods are empty, so the layout alone decides what appears.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;

import quavonex.com.smartcan.R;

public class ProtectionHistoryActivity extends BaseActivity {


    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protection_history);
        setStatusBar();
        initViews();
        initData();
    }

    private void initData() {
    }

    private void initViews() {
    }
}
