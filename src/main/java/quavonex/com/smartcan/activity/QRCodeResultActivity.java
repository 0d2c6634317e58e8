/*
 * Opens a smart trash can from a scanned QR code and shows the outcome. The code arrives as the
 * "code" extra and is sent at once through requestOpenCan. The response switches the result panel
 * to a success or failure state through setSuccess or setError, and the success flag decides what
 * the main button does next. After a failure the user can scan again via CaptureActivity, whose
 * result goes back into requestOpenCan, or report a fault for the current code.
 */
package quavonex.com.smartcan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.zxing.activity.CaptureActivity;

public class QRCodeResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView failedInfo;
    private TextView scanResult;
    private Button scanCodeBtn;
    private LinearLayout failedLayout;
    private ImageView image;
    private Dialog progressDialog;
    private String result;
    /**
     * Set to true only after the server confirms the can opened; setError sets it back to false.
     * When true, the scan button closes the screen; otherwise it starts a new scan.
     */
    private boolean success = false;
    /**
     * Code of the last can whose fault report the server accepted, used to skip a repeat report
     * for the same code.
     */
    private String lastCanNumber;


    private static final int REQ_CODE_QR_CODE = 1;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qrcode_result);
        setStatusBar();
        initViews();
    }

    private void initViews() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        result = getIntent().getStringExtra("code");
        failedLayout = findViewById(R.id.failedLayout);
        if (result != null)
            requestOpenCan();

        failedInfo = findViewById(R.id.failedResultDescription);
        scanResult = findViewById(R.id.failedResultInfo);
        scanCodeBtn = findViewById(R.id.scanCode);
        scanCodeBtn.setOnClickListener(this);
        image = findViewById(R.id.failedIndicate);
        Button reportFaultBtn = findViewById(R.id.reportFaultBtn);
        reportFaultBtn.setOnClickListener(this);

    }

    /**
     * Hides the result panel, shows a non-cancellable dialog and posts the current result code.
     * The dialog is built once and reused, so repeated scans show the same instance. In the
     * callback, ret 0 means the can opened, ret 6 sends the user to LoginActivity and closes this
     * screen, and any other value shows the server's msg as the failure reason.
     */
    private void requestOpenCan() {
        failedLayout.setVisibility(View.INVISIBLE);
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                    .setTitle("正在开桶...").setMessage("请将二维码贴到您的垃圾袋上，待垃圾筒盖打开\n后将垃圾投入，然后点击下方的投放完成按钮。")
                    .setCancelable(false).create();
        }
        progressDialog.show();
        NetworkRequestUtil.getInstance().requestOpenCan("request open can", result, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    if (response.getInt("ret") == 0) {
                        setSuccess();
                    } else if (6 == response.getInt("ret")) {
                        startActivity(QRCodeResultActivity.this, LoginActivity.class);
                        finish();
                    } else {
                        String info = response.getString("msg");
                        setError(info);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    setError("出现异常，开桶失败");
                }
            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                anError.printStackTrace();
                setError("访问服务器异常");
            }
        });
    }

    private void setSuccess() {
        success = true;
        scanResult.setText("开箱成功");
        scanResult.setTextColor(getResources().getColor(R.color.colorPrimary));
        failedInfo.setText(getResources().getString(R.string.failed_info, "桶盖已打开，请您在30秒内投放"));
        scanCodeBtn.setText("投放完成");
        image.setImageResource(R.mipmap.opening);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void setError(String error) {
        success = false;
        scanResult.setText("开箱失败");
        scanResult.setTextColor(getResources().getColor(R.color.dark_red));
        failedInfo.setText(getResources().getString(R.string.failed_info, error));
        image.setImageResource(R.mipmap.open_fail);
        scanCodeBtn.setText("重新扫码");
        failedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismissing a dialog that is still showing when the activity is destroyed avoids a leaked
     * window, for example when the screen closes while a request is pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.scanCode:
                if (success) {
                    finish();
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQ_CODE_QR_CODE);
                }
                break;
            case R.id.reportFaultBtn:
                // Skips the request when the current code has already been reported successfully
                // and shows an acknowledgement toast instead.
                if (lastCanNumber != null && lastCanNumber.equals(result)) {
                    showToastMessage("您的报告我们已收到~");
                    break;
                }
                submitFaultReport();
                break;
        }

    }

    /**
     * Sends the current code as a fault report. ret 0 records the code in lastCanNumber, confirms
     * and closes the screen. ret 6 opens LoginActivity without closing this screen, and any other
     * value shows the server's msg.
     */
    private void submitFaultReport() {
        NetworkRequestUtil.getInstance().reportFault(result, "report fault", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int err = response.getInt("ret");
                    if (err == 0) {
                        lastCanNumber = result;
                        showToastMessage(R.string.submit_ok);
                        finish();
                    } else if (6 == err) {
                        startActivity(QRCodeResultActivity.this, LoginActivity.class);
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the matching request code and non-null data, so a scan that returns no intent
        // leaves the current state as it was. The new "scan_result" replaces result, so later open
        // requests and fault reports refer to the newly scanned can.
        if (requestCode == REQ_CODE_QR_CODE && data != null) {
            result = data.getStringExtra("scan_result");
            requestOpenCan();
        }
    }
}
