/*
 * Help screen whose back icon closes it and whose feedback row opens FeedbackActivity. The layout
 * is set before the click wiring so that findViewById can resolve the views.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.view.View;

import quavonex.com.smartcan.R;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_service);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_feedback:
                startActivity(this, FeedbackActivity.class);
                break;
        }
    }
}
