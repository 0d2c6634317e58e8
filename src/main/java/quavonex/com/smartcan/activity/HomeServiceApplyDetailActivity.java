/*
 * Shows one home-service application in detail, looked up in the local store by the id passed in
 * the launching Intent. The record is read from HomeServiceApplyDAO, so it must already have been
 * saved there, which the list screen does as it loads its history. initViews must run before
 * initData, because initData writes into the views it looks up. The status code decides which
 * optional rows (driver name and phone, note) are shown and what the points line says. The images
 * are listed as a JSON array of names, and each one becomes a new ImageView added to imageLL.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.dao.HomeServiceApplyDAO;
import quavonex.com.smartcan.dao.ResourceTypeDAO;
import quavonex.com.smartcan.dbbean.HomeServiceApply;
import quavonex.com.smartcan.util.Utils;

public class HomeServiceApplyDetailActivity extends BaseActivity {

    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_contact_name;
    private TextView tv_contact_phone;
    private TextView tv_contact_address;
    private TextView tv_recycle_time;
    private TextView tv_about_weight;
    private TextView tv_status;
    private TextView tv_points;
    private TextView tv_driver_name;
    private TextView tv_driver_phone;
    private TextView tv_note;

    /**
     * The driver and note rows are shown or hidden as whole containers; imageLL only receives
     * image views created at runtime.
     */
    private LinearLayout imageLL, driverNameLL, driverPhoneLL, noteLL;

    private HomeServiceApply apply;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_service_apply_detail);
        setStatusBar();
        initViews();
        initData();
    }

    private void initData() {
        // -1 is the value used when the extra is missing; HomeServiceApplyListActivity puts the
        // application id under the same key.
        int applyId = getIntent().getIntExtra(HomeServiceApplyListActivity.SELECTED_APPLY_ID, -1);
        if (-1 == applyId) {
            // Shows a "data error" toast and closes the screen; the else branch below is skipped,
            // so no fields are filled.
            showToastMessage("数据出错了！");
            finish();
        } else {
            apply = HomeServiceApplyDAO.getById(applyId);
            // The stored trash type id is turned into its display name through ResourceTypeDAO.
            tv_type.setText(ResourceTypeDAO.getById(apply.getTrashType()).getResourceTypeName());
            tv_content.setText(apply.getDescription());
            // A contact name counts as missing when it is null, empty or the literal text "null",
            // and in that case the TextView is hidden.
            if (apply.getContactName() == null || TextUtils.isEmpty(apply.getContactName()) || apply.getContactName().equals("null")) {
                tv_contact_name.setVisibility(View.GONE);
            } else {
                // The enclosing row is made visible only when there is a name to show.
                findViewById(R.id.ContactNameLL).setVisibility(View.VISIBLE);
                tv_contact_name.setText(apply.getContactName());
            }
            // A serve time of 0 or less means none was set, so the field is hidden instead of
            // showing a date.
            if (apply.getServeTime() > 0) {
                tv_recycle_time.setText(Utils.getDateFromMillisecond(apply.getServeTime()));
            } else {
                tv_recycle_time.setVisibility(View.GONE);
            }
            // The weight uses the same missing-value test as the contact name: null, empty or the
            // literal "null" hides it.
            if (apply.getWeight() == null || TextUtils.isEmpty(apply.getWeight()) || apply.getWeight().equals("null")) {
                tv_about_weight.setVisibility(View.GONE);
            } else {
                tv_about_weight.setText(apply.getWeight());
            }
            tv_contact_phone.setText(apply.getContactPhone());
            tv_contact_address.setText(apply.getContactAddress());
            tv_time.setText(Utils.getDateFromMillisecond(apply.getCreateTime()));
            // Status codes 1 to 6 read submitted, completed, deleted, cancelled, accepted and
            // picked up. Driver rows are shown for 2, 5 and 6, and the note for 2, 4 and 5. Codes
            // 2, 3 and 4 show the points number, while 1, 5 and 6 show a hint text instead. Any
            // other code leaves the layout's defaults.
            switch (apply.getStatus()) {
                case 1:
                    tv_status.setText("已提交");
                    tv_points.setText("处理之后可获得相应积分");
                    break;
                case 2:
                    tv_status.setText("已完成");
                    // For example, 30 points display as "30 分".
                    tv_points.setText(apply.getPoints() + " 分");
                    driverNameLL.setVisibility(View.VISIBLE);
                    driverPhoneLL.setVisibility(View.VISIBLE);
                    tv_driver_name.setText(apply.getDriverName());
                    tv_driver_phone.setText(apply.getDriverPhone());
                    noteLL.setVisibility(View.VISIBLE);
                    tv_note.setText(apply.getNote());
                    break;
                case 3:
                    tv_status.setText("已删除");
                    tv_points.setText(apply.getPoints() + " 分");
                    break;
                case 4:
                    tv_status.setText("已取消");
                    tv_points.setText(apply.getPoints() + " 分");
                    noteLL.setVisibility(View.VISIBLE);
                    tv_note.setText(apply.getNote());
                    break;
                case 5:
                    tv_status.setText("已受理");
                    tv_points.setText("待司机取件后可获得积分");
                    driverNameLL.setVisibility(View.VISIBLE);
                    driverPhoneLL.setVisibility(View.VISIBLE);
                    tv_driver_name.setText(apply.getDriverName());
                    tv_driver_phone.setText(apply.getDriverPhone());
                    noteLL.setVisibility(View.VISIBLE);
                    tv_note.setText(apply.getNote());
                    break;
                case 6:
                    tv_status.setText("已取件");
                    tv_points.setText("等待系统录入积分");
                    driverNameLL.setVisibility(View.VISIBLE);
                    driverPhoneLL.setVisibility(View.VISIBLE);
                    tv_driver_name.setText(apply.getDriverName());
                    tv_driver_phone.setText(apply.getDriverPhone());
                    break;
            }

            try {
                // Parses the images field as a JSON array of names; for example, three names add
                // three ImageViews in array order. A parse failure, such as on a null or non-array
                // string, is logged, and any views added before it stay.
                JSONArray array = new JSONArray(apply.getImages());
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String url = array.getString(i);
                    // Each image slot is 200dp by 200dp and is converted to pixels for the current
                    // screen density.
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(Utils.dp2px(this, 200),
                                    Utils.dp2px(this, 200));
                    // The chained assignment gives all four margins the same 5dp.
                    lp.bottomMargin = lp.topMargin = lp.rightMargin = lp.leftMargin = Utils.dp2px(this, 5);
                    ImageView iv = new ImageView(this);
                    // CENTER_INSIDE scales an image down to fit the slot and never scales it up.
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iv.setMaxHeight(Utils.dp2px(this, 400));
                    iv.setMaxWidth(Utils.dp2px(this, 200));
                    // ImageLoader loads the image into iv asynchronously, so the view is added
                    // empty and filled when the download finishes.
                    ImageLoader.getInstance().displayImage("https://recycle-server.example/cc/image/" + url, iv);
                    imageLL.addView(iv, lp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initViews() {
        // The back arrow only closes this screen and goes back to the list.
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_type = (TextView) findViewById(R.id.apply_type);
        tv_time = (TextView) findViewById(R.id.apply_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_contact_name = (TextView) findViewById(R.id.tv_name);
        tv_contact_phone = (TextView) findViewById(R.id.tv_phone);
        tv_contact_address = (TextView) findViewById(R.id.tv_address);
        tv_recycle_time = (TextView) findViewById(R.id.tv_recycle_time);
        tv_about_weight = (TextView) findViewById(R.id.tv_about_weight);
        tv_status = (TextView) findViewById(R.id.apply_status);
        tv_points = (TextView) findViewById(R.id.apply_points);

        imageLL = (LinearLayout) findViewById(R.id.ll_images);

        // These containers are found here so that initData can make them visible for the status
        // codes that need them.
        driverNameLL = (LinearLayout) findViewById(R.id.driverNameLL);
        driverPhoneLL = (LinearLayout) findViewById(R.id.driverPhoneLL);
        noteLL = (LinearLayout) findViewById(R.id.noteLL);

        tv_driver_name = (TextView) findViewById(R.id.driver_name);
        tv_driver_phone = (TextView) findViewById(R.id.driver_phone);
        tv_note = (TextView) findViewById(R.id.apply_note);
    }
}
