/*
 * Lists the user's home-service applications, newest first, and opens
 * HomeServiceApplyDetailActivity for the tapped one. initData starts getApplyHistory, which
 * fetches the records from the server, saves each one through HomeServiceApplyDAO and collects
 * them into applys, which is then sorted. The adapter and the click handler both read applys, and
 * the detail screen later loads the same record back from the DAO by its id. An empty-state label
 * is attached to the ListView and shows whenever the adapter has no rows.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.dao.HomeServiceApplyDAO;
import quavonex.com.smartcan.dbbean.HomeServiceApply;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

public class HomeServiceApplyListActivity extends BaseActivity {

    /**
     * Intent extra key that HomeServiceApplyDetailActivity reads back with a default of -1.
     */
    public static final String SELECTED_APPLY_ID = "selected apply id";

    private ListView applyListView;

    private ApplyListViewAdapter adapter;

    /**
     * Shared by the network callback, the adapter and the item click handler; a row position
     * always indexes this list.
     */
    private List<HomeServiceApply> applys;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_service_apply_list);
        setStatusBar();
        initViews();
        initData();
    }

    private void initData() {
        // Returns before the response arrives, so the adapter first reports 0 rows and the empty
        // label is shown until the list is filled.
        getApplyHistory();
        adapter = new ApplyListViewAdapter();
        applyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void getApplyHistory() {
        applys = new ArrayList<>();
        NetworkRequestUtil.getInstance().getApplyHistory("get apply history", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A ret of 0 loads the records, 6 opens LoginActivity and closes this screen,
                    // and any other value shows a "failed to get data from server" toast.
                    int err = response.getInt("ret");
                    if (err == 0) {
                        JSONArray records = response.getJSONArray("result");
                        int length = records.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject o = records.getJSONObject(i);
                            int hid = o.getInt("applyId");
                            // Upsert by applyId: a new record is created, filled and added, and an
                            // existing one is overwritten and updated. This local copy is what the
                            // detail screen reads.
                            HomeServiceApply a = HomeServiceApplyDAO.getById(hid);
                            if (a == null) {
                                a = new HomeServiceApply();
                                Utils.setValues(o, a);
                                HomeServiceApplyDAO.add(a);
                            } else {
                                Utils.setValues(o, a);
                                HomeServiceApplyDAO.update(a);
                            }
                            System.out.println(a.toString());
                            applys.add(a);
                        }
                        // Sorts by createTime in descending order, with o2 compared to o1, so the
                        // newest application is first.
                        Collections.sort(applys, new Comparator<HomeServiceApply>() {
                            @Override
                            public int compare(HomeServiceApply o1, HomeServiceApply o2) {
                                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (6 == err) {
                        startActivity(HomeServiceApplyListActivity.this, LoginActivity.class);
                        finish();
                    } else {
                        showToastMessage("从服务器获取数据失败");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // A network failure shows a "network error" toast and leaves the list empty.
                showToastMessage("网络错误");
                anError.printStackTrace();
            }
        });
    }

    private void initViews() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyListView = (ListView) findViewById(R.id.lv_apply);
        applyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(HomeServiceApplyListActivity.this, HomeServiceApplyDetailActivity.class);
                // Passes the application's own id from the sorted list, not the row id, which the
                // adapter sets to the position.
                intent.putExtra(SELECTED_APPLY_ID, applys.get(position).getApplyId());
                startActivity(intent);
            }
        });

        // Builds a centered "no application records" label in code, starting hidden. It is added
        // to the ListView's parent so that setEmptyView can switch it on while the adapter is
        // empty.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setTextColor(getResources().getColor(R.color.colorTextSecondary));
        emptyView.setText("没有申请记录");
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) applyListView.getParent()).addView(emptyView);
        // ListView shows this view and hides itself whenever the adapter reports zero rows, which
        // includes the time before the response arrives.
        applyListView.setEmptyView(emptyView);
    }

    class ViewHolder {
        TextView time;
        TextView title;
        TextView status;
    }

    class ApplyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applys.size();
        }

        @Override
        public Object getItem(int position) {
            return applys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; the click handler reads the application id from
            // applys instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the tag lookup
            // finds no holder and a fresh one is built each time.
            View view = LayoutInflater.from(HomeServiceApplyListActivity.this)
                    .inflate(R.layout.home_service_apply_list_item, null, false);
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.time = (TextView) view.findViewById(R.id.tv_time);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.status = (TextView) view.findViewById(R.id.tv_status);
                view.setTag(holder);
            }
            holder.time.setText(Utils.getDateFromMillisecond(applys.get(position).getCreateTime()));
            holder.title.setText(applys.get(position).getDescription());
            // "Unknown status" is the label for any code outside 1 to 6; codes 1 to 6 map to the
            // same labels as the detail screen.
            String status = "未知状态";
            switch (applys.get(position).getStatus()) {
                case 1:
                    status = "已提交";
                    break;
                case 2:
                    status = "已完成";
                    break;
                case 3:
                    status = "已删除";
                    break;
                case 4:
                    status = "已取消";
                    break;
                case 5:
                    status = "已受理";
                    break;
                case 6:
                    status = "已取件";
                    break;
            }
            holder.status.setText(status);
            return view;
        }
    }

}
