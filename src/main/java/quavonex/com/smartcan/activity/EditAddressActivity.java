/*
 * Lets the user add or edit one contact entry (name, phone, address, default flag) and saves the
 * user's whole address list to the server. onMyCreate builds the views, then initData fills them
 * from the launching Intent, whose POSITION extra picks adding (-2) or editing the entry at that
 * index. Tapping the default row flips newIsDefault and redraws it. The save button validates the
 * input, rewrites the JSON array in the current user's addresses string and sends it with
 * modifyUserInfo. On a ret of 0 the returned result is copied onto the user and stored through
 * UserDAO.
 */
package quavonex.com.smartcan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dao.UserDAO;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;
import quavonex.com.smartcan.view.NoLineEditText;

/**
 * 目的：编辑地址
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener{

    private NoLineEditText et_address;
    private NoLineEditText et_name;
    private NoLineEditText et_phone;
    private Button btn_save;
    private TextView tv_set_default;
    private ImageView iv_set_default;
    /**
     * originIsDefault keeps the flag the screen opened with so that save can tell whether anything
     * changed, while newIsDefault is the one the toggle row flips.
     */
    private boolean originIsDefault, newIsDefault = false;
    private String originName, originPhone, originAddress;
    private User user;
    /**
     * -2 means a new entry is appended; 0 or more is the index of the entry being edited in the
     * user's address array.
     */
    private int position;
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_address);
        setStatusBar();
        initViews();
        initData();
    }

    /**
     * The name, phone and address extras must all be present, since each one's length is read to
     * put the cursor at the end of its field.
     */
    private void initData() {
        // get origin address value
        Intent intent = getIntent();
        originName = intent.getStringExtra("name");
        originPhone = intent.getStringExtra("phone");
        originAddress = intent.getStringExtra("address");
        originIsDefault = intent.getBooleanExtra("isDefault", false);
        // With no POSITION extra this is -1, which matches neither branch below, so the layout's
        // own title stays.
        position = intent.getIntExtra("POSITION",-1);
        if(position == -2){
            ((TextView)findViewById(R.id.title)).setText("新增地址");
        }else if(position>=0){
            ((TextView)findViewById(R.id.title)).setText("编辑地址");
        }
        // set origin address value
        newIsDefault = originIsDefault;
        et_address.setText(originAddress);
        et_address.setSelection(originAddress.length());
        et_name.setText(originName);
        et_name.setSelection(originName.length());
        et_phone.setText(originPhone);
        et_phone.setSelection(originPhone.length());
        setImageState();
    }

    /**
     * Both the icon and the label colour follow newIsDefault, so this must run after every change
     * to that flag.
     */
    private void setImageState() {
        // 根据状态设置图片
        if (newIsDefault) {
            iv_set_default.setImageDrawable(getResources().getDrawable(R.drawable.default_yes));
            tv_set_default.setText(R.string.default_address);
            tv_set_default.setTextColor(getResources().getColor(R.color.red));
        }
        else {
            iv_set_default.setImageDrawable(getResources().getDrawable(R.drawable.default_addr_not));
            tv_set_default.setText(R.string.set_default_address);
            tv_set_default.setTextColor(getResources().getColor(R.color.colorTextSecondary));
        }
    }

    private void initViews() {
        // title bar
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // set default address
        tv_set_default = findViewById(R.id.tv_set_default);
        iv_set_default = findViewById(R.id.iv_set_default);
        // editViews
        et_address = findViewById(R.id.et_address);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // toggle default address
        RelativeLayout rl_set_default = findViewById(R.id.rl_set_default);
        rl_set_default.setOnClickListener(this);
    }

    /**
     * One listener serves back, save and the default toggle, and the view id picks the branch.
     */
    @SuppressLint("newAPI")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.btn_save: {
                // The inputs are trimmed before every check, so text made only of spaces counts as
                // empty and outer spaces are never saved.
                String newAddress = et_address.getText().toString().trim();
                String newName = et_name.getText().toString().trim();
                String newPhone = et_phone.getText().toString().trim();
                int length = newAddress.length();
                if (TextUtils.isEmpty(newName)) {
                    showToastMessage(R.string.nickname_is_empty);
                    break;
                }
                // The limit counts UTF-16 chars, so a 17-character name is rejected.
                if (16 < newName.length()) {
                    showToastMessage(R.string.nickname_is_too_long);
                    break;
                }
                if (TextUtils.isEmpty(newPhone)) {
                    showToastMessage(R.string.error_empty_contact_phone);
                    break;
                }
                // Exactly 11 digits starting with 1: "13800138000" passes, while "+8613800138000"
                // or a 10-digit number fails.
                if (!Pattern.matches("^1\\d{10}$", newPhone)) {
                    showToastMessage(R.string.error_invalid_phone);
                    break;
                }
                if (TextUtils.isEmpty(newAddress)) {
                    showToastMessage(R.string.address_is_empty);
                    break;
                }
                if (50 < length) {
                    showToastMessage(R.string.address_is_too_long);
                    break;
                }
                // Nothing changed, so the screen closes without a request and without setResult,
                // leaving the caller the default canceled result.
                if (newAddress.equals(originAddress) && newName.equals(originName) && newPhone.equals(originPhone) && newIsDefault == originIsDefault) {
                    finish();
                    break;
                }
                try {
                    user = App.userInstance();
                    String addrs = user.getAddresses();
                    JSONArray array;
                    // A missing string, an empty one or the literal text "null" all start a fresh
                    // array instead of being parsed.
                    if (addrs == null || addrs.equals("null") || TextUtils.isEmpty(addrs)) {
                        array = new JSONArray();
                    }else {
                        array = new JSONArray(addrs);
                    }
                    // only one address is the default: a new default takes the flag from the others
                    if (newIsDefault) {
                        for (int i = 0; i < array.length(); i++) {
                            array.getJSONObject(i).put("isDefault", false);
                        }
                    }
                    // A new entry goes at the end. An edit overwrites the fields of the object at
                    // position in place, so the array is sent with its order kept.
                    if(position==-2){
                        JSONObject newAddr = new JSONObject();
                        newAddr.put("isDefault",newIsDefault)
                                .put("name",newName)
                                .put("phone",newPhone)
                                .put("address",newAddress);
                        array.put(newAddr);
                    }else {
                        JSONObject addr = array.getJSONObject(position);
                        addr.put("isDefault",newIsDefault)
                                .put("name",newName)
                                .put("phone",newPhone)
                                .put("address",newAddress);
                    }
                    // The full rebuilt array is sent as one string, not only the changed entry.
                    NetworkRequestUtil.getInstance().modifyUserInfo(NetworkRequestUtil.ADDRESS, array.toString(), -1, "modify address", new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A ret of 0 is success, and any other value shows the server's
                                // msg text.
                                int err = response.getInt("ret");
                                if (err == 0) {
                                    EditAddressActivity.this.showToastMessage("修改成功");
                                    // The server's result is copied onto the same user object that
                                    // supplied the addresses and is then stored, so the local copy
                                    // matches what the server accepted.
                                    Utils.setValues(response.getJSONObject("result"),user);
                                    UserDAO.update(user);
                                    System.out.println(response.getJSONObject("result"));
                                    // RESULT_OK tells the caller the list changed, which is set
                                    // only on this path.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToastMessage(response.getString("msg"));
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The typed values stay in place, so the user can tap save again.
                            showToastMessage("网络错误");
                            anError.printStackTrace();
                        }
                    });
                }catch (Exception ex){
                    // A JSON error while building the array, such as an index outside the array,
                    // is only printed, and the screen stays open with no message.
                    ex.printStackTrace();
                }
                break;
            }
            case R.id.rl_set_default: {
                // Only the local flag flips here; the server sees it on the next save.
                newIsDefault = !newIsDefault;
                setImageState();
                break;
            }
            default: {
                break;
            }
        }
    }
}
