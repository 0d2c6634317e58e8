/*
 * Collects a request for a home pick-up of recyclables and submits it. On creation it fetches
 * resource types from the server and saves each to the local table, inserting new ones and
 * updating existing ones. It keeps them in types and adds one radio button per type in the same
 * order, so a button's position in rgType indexes types. The serve time is picked through a date
 * dialog followed by a time dialog. Submitting validates the form, shows a blocking dialog while
 * the request runs, stores the returned apply locally and replaces this screen with the apply's
 * detail view.
 */
package quavonex.com.smartcan.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.dao.HomeServiceApplyDAO;
import quavonex.com.smartcan.dao.ResourceTypeDAO;
import quavonex.com.smartcan.dbbean.HomeServiceApply;
import quavonex.com.smartcan.dbbean.ResourceType;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

/**
 * 目的：上门回收申请
 */
public class HomeServiceApplyActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup rgType;
    private EditText etDescription, etWeight, etPhone, etAddress;
    private TextView tvServeTime;
    /**
     * Filled only by getResourceType's response. Entry i matches the i-th radio button added to
     * rgType, which is what lets onClick map a checked button's index to a type.
     */
    private List<ResourceType> types = new ArrayList<>();
    /**
     * Epoch milliseconds of the chosen visit time. It stays 0, and is sent as 0, if the user never
     * picks one.
     */
    private long serveTime = 0;
    private AlertDialog submitDialog;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_service_apply);
        setStatusBar();
        initViews();
        getResourceType();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_apply_history).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        rgType = findViewById(R.id.rg_resource_type);
        etDescription = findViewById(R.id.et_description);
        etWeight = findViewById(R.id.et_weight);
        etPhone = findViewById(R.id.et_contact_phone);
        etAddress = findViewById(R.id.et_contact_address);
        tvServeTime = findViewById(R.id.tv_serve_time);
        tvServeTime.setOnClickListener(this);
    }

    private void getResourceType() {
        NetworkRequestUtil.getInstance().getResourceType("get resource types", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A ret of 0 means success; any other value shows the server's msg.
                    int err = response.getInt("ret");
                    if (err == 0) {
                        JSONArray result = response.getJSONArray("result");
                        ResourceType type;
                        for (int i = 0; i < result.length(); i++) {
                            // Looks up the local row by the server's resourceTypeId, so later
                            // launches update existing rows instead of inserting them again.
                            type = ResourceTypeDAO.getById(result.getJSONObject(i).getInt("resourceTypeId"));
                            if (type == null) {
                                type = new ResourceType();
                                Utils.setValues(result.getJSONObject(i), type);
                                ResourceTypeDAO.add(type);
                            } else {
                                Utils.setValues(result.getJSONObject(i), type);
                                ResourceTypeDAO.update(type);
                            }
                            types.add(type);
                            RadioButton btn = new RadioButton(HomeServiceApplyActivity.this);
                            btn.setText(type.getResourceTypeName());
                            rgType.addView(btn);
                        }
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception ex) {
                    // A malformed response is only logged; types already added before the failure
                    // stay in both the list and the group.
                    ex.printStackTrace();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_apply_history:
                startActivity(this, HomeServiceApplyListActivity.class);
                break;
            case R.id.tv_serve_time:
                pickServeTime();
                break;
            case R.id.btn_submit:
                // getCheckedRadioButtonId returns -1 when nothing is checked. findViewById(-1)
                // then finds no view and indexOfChild returns -1, which the first check below
                // catches.
                int selected = rgType.indexOfChild(rgType.findViewById(rgType.getCheckedRadioButtonId()));
                String description = etDescription.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                if (selected == -1) {
                    showToastMessage(R.string.error_empty_resource_type);
                    break;
                }
                if (TextUtils.isEmpty(description)) {
                    showToastMessage(R.string.error_empty_apply_description);
                    break;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToastMessage(R.string.error_empty_contact_phone);
                    break;
                }
                // Accepts exactly 11 digits beginning with 1. For example, 12345678901 passes,
                // while 2345678901 (10 digits) fails.
                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    showToastMessage(R.string.error_invalid_phone);
                    break;
                }
                if (TextUtils.isEmpty(address)) {
                    showToastMessage(R.string.address_is_empty);
                    break;
                }
                // Weight is optional and sent as trimmed text, possibly empty.
                submit(types.get(selected).getResourceTypeId(), description, etWeight.getText().toString().trim(), phone, address);
                break;
        }
    }

    private void pickServeTime() {
        // One Calendar carries the picked date into the time dialog, so the time callback keeps
        // the chosen day.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePickerDialog and Calendar both count months from zero, so month passes
                // through unchanged; picking 5 March gives month 2.
                c.set(year, month, dayOfMonth);
                new TimePickerDialog(HomeServiceApplyActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed so serveTime lands on a whole
                        // minute. For example, choosing 14:30 gives 14:30:00.000 of the picked
                        // day.
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        serveTime = c.getTimeInMillis();
                        tvServeTime.setText(Utils.getDateFromMillisecond(serveTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void submit(int type, String description, String weight, String phone, String address) {
        // Not cancellable, so the user cannot dismiss it while the request is pending. Both
        // callbacks dismiss it.
        submitDialog = new AlertDialog.Builder(this).setMessage(R.string.submitting_info).setCancelable(false).create();
        submitDialog.show();
        NetworkRequestUtil.getInstance().submitHomeServiceApply(type, description, weight, "[]", serveTime, phone, address,
                "submit home service apply", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                submitDialog.dismiss();
                try {
                    if (response.getInt("ret") == 0) {
                        HomeServiceApply apply = new HomeServiceApply();
                        // The result object fills a new HomeServiceApply, which is saved locally
                        // and whose id is handed to the detail screen.
                        Utils.setValues(response.getJSONObject("result"), apply);
                        HomeServiceApplyDAO.add(apply);
                        showToastMessage(R.string.submit_ok);
                        Intent intent = new Intent(HomeServiceApplyActivity.this, HomeServiceApplyDetailActivity.class);
                        intent.putExtra(HomeServiceApplyListActivity.SELECTED_APPLY_ID, apply.getApplyId());
                        startActivity(intent);
                        // Finishing removes the form, so backing out of the detail screen does not
                        // return to a submitted form.
                        finish();
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                submitDialog.dismiss();
                showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }
}
