/*
 * Lists the user's saved addresses, which are stored as a JSON array string on the user from
 * App.userInstance(). loadAddresses parses that string into addresses and refreshes the list.
 * Tapping a row or the add button opens EditAddressActivity with the address fields and a
 * position. An OK result from that screen triggers a reload from the user object. The list is only
 * read here, never written.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;

/**
 * 目的：管理地址
 */
public class ManageAddressActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQ_CODE_EDIT_ADDRESS = 1;

    /**
     * The adapter reads this field directly, so reassigning it and calling notifyDataSetChanged is
     * enough to show new data.
     */
    private JSONArray addresses = new JSONArray();
    private AddressAdapter adapter = new AddressAdapter();

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_address);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add_address).setOnClickListener(this);
        ListView lvAddress = findViewById(R.id.lv_address);
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the index in addresses, because getItemId and getView
                // both use the raw position.
                JSONObject addr = addresses.optJSONObject(position);
                editAddress(addr.optString("name"), addr.optString("phone"), addr.optString("address"), addr.optBoolean("isDefault"), position);
            }
        });
        loadAddresses();
    }

    private void loadAddresses() {
        String addrs = App.userInstance().getAddresses();
        try {
            // A null value, the literal text "null" or an empty string all give an empty list. For
            // example, [{"name":"A"}] gives one row.
            addresses = (addrs == null || addrs.equals("null") || TextUtils.isEmpty(addrs)) ? new JSONArray() : new JSONArray(addrs);
        } catch (Exception ex) {
            // Unparseable text also falls back to an empty list rather than keeping the previous
            // one.
            addresses = new JSONArray();
            ex.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private void editAddress(String name, String phone, String address, boolean isDefault, int position) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        intent.putExtra("address", address);
        intent.putExtra("isDefault", isDefault);
        // POSITION is the row index for an edit and -2 for a new address, a value no row can have.
        intent.putExtra("POSITION", position);
        startActivityForResult(intent, REQ_CODE_EDIT_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_address:
                editAddress("", "", "", false, -2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads; cancelling the editor leaves the list as shown.
        if (requestCode == REQ_CODE_EDIT_ADDRESS && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.length();
        }

        @Override
        public Object getItem(int position) {
            return addresses.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ManageAddressActivity.this).inflate(R.layout.item_address, parent, false);
            }
            JSONObject addr = addresses.optJSONObject(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(addr.optString("name"));
            ((TextView) convertView.findViewById(R.id.tv_phone)).setText(addr.optString("phone"));
            ((TextView) convertView.findViewById(R.id.tv_address)).setText(addr.optString("address"));
            // The default badge shows only when isDefault is true; a missing flag reads as false.
            convertView.findViewById(R.id.tv_default).setVisibility(addr.optBoolean("isDefault") ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
