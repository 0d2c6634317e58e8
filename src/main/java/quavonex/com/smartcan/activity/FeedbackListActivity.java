/*
 * Shows the user's feedback history as a list, newest first, and opens FeedbackDetailActivity for
 * the tapped entry. onMyCreate binds the views first and then calls initData, which starts an
 * asynchronous request and attaches the adapter. The response callback stores each record locally
 * through FeedbackDAO, collects the records into feedbackList, sorts them and notifies the
 * adapter. The adapter, the item click handler and the callback all read the same feedbackList
 * field, so a row position always indexes the sorted list.
 */
package quavonex.com.smartcan.activity;

import android.content.Intent;
import android.os.Bundle;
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
import quavonex.com.smartcan.dao.FeedbackDAO;
import quavonex.com.smartcan.dbbean.Feedback;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {

    private ListView feedbackListView;

    private FeedbackListAdapter adapter;

    /**
     * Replaced with a new empty list each time getFeedbackList runs, so the adapter reports a
     * count of 0 until the response fills it.
     */
    private List<Feedback> feedbackList;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_list);
        setStatusBar();
        // initViews must run before initData, because initData sets the adapter on the ListView
        // that initViews looks up.
        initViews();
        initData();
    }

    private void initData() {

        // The request returns immediately and the list is still empty here; if the response
        // arrives before the adapter exists, the null check in the callback skips the notify.
        getFeedbackList();
        adapter = new FeedbackListAdapter();
        feedbackListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        feedbackListView = (ListView) findViewById(R.id.feedback_list_view);
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(FeedbackListActivity.this, FeedbackDetailActivity.class);
                // Rows are drawn from feedbackList in the same order, so the position maps
                // straight to the tapped record; the detail screen receives the id under the key
                // "feedbackId".
                i.putExtra("feedbackId", feedbackList.get(position).getFeedbackId());
                startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getFeedbackList() {
        // The adapter reads this field on every call rather than holding its own reference, so
        // assigning a new list here is seen on the next redraw.
        feedbackList = new ArrayList<>();
        NetworkRequestUtil.getInstance().getFeedbackHistory("get feedback history", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A ret of 0 fills the list, 6 switches to LoginActivity and closes this
                    // screen, and any other value is ignored.
                    int err = response.getInt("ret");
                    if (err == 0) {
                        System.out.println("response = " + response);
                        JSONArray fds = response.getJSONArray("result");
                        for (int i = 0; i < fds.length(); i++) {
                            JSONObject o = fds.getJSONObject(i);
                            int fid = o.getInt("feedbackId");
                            // Upsert by server id: an unknown id gets a new Feedback filled from
                            // the JSON and added, and a known one has its stored object
                            // overwritten and updated. Either way the stored object is what goes
                            // into the list.
                            Feedback fd = FeedbackDAO.getById(fid);
                            if (fd == null) {
                                fd = new Feedback();
                                Utils.setValues(o, fd);
                                FeedbackDAO.add(fd);
                            } else {
                                Utils.setValues(o, fd);
                                FeedbackDAO.update(fd);
                            }
                            feedbackList.add(fd);
                        }
                        // Sorts by createTime in descending order by comparing o2 to o1; for
                        // example, times 100 and 200 are ordered 200, then 100.
                        Collections.sort(feedbackList, new Comparator<Feedback>() {
                            @Override
                            public int compare(Feedback o1, Feedback o2) {
                                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (6 == err) {
                        startActivity(FeedbackListActivity.this, LoginActivity.class);
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network failures are only logged, and the list stays empty.
                anError.printStackTrace();
            }
        });
    }

    /**
     * Caches the three row TextViews on the row's tag, so findViewById runs only once per inflated
     * row.
     */
    class FeedbackListItemHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_status;
    }

    class FeedbackListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feedbackList.size();
        }

        @Override
        public Object getItem(int position) {
            return feedbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the server feedbackId as the row id, not the position.
            return feedbackList.get(position).getFeedbackId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackListItemHolder holder;
            if (convertView == null) {
                // Inflates a row only when there is no recycled view; a recycled row gets its
                // holder back from the tag in the else branch.
                convertView = LayoutInflater.from(FeedbackListActivity.this).inflate(R.layout.feedack_list_item, null);
                holder = new FeedbackListItemHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackListItemHolder) convertView.getTag();
            }
            Feedback fd =  feedbackList.get(position);
            String content = fd.getTextContent();
            // A text longer than 10 characters is cut to its first 10 plus "..." (for example, 15
            // characters become 10 + "..."), and one of 10 or fewer is shown whole.
            if (content.length() > 10) {
                holder.tv_title.setText(content.substring(0, 10) + "...");
            } else {
                holder.tv_title.setText(content);
            }
            holder.tv_time.setText(Utils.getDateFromMillisecond(fd.getCreateTime()));
            // Maps the three known status constants to "submitted", "adopted" and "not adopted";
            // any other value sets no text.
            switch (fd.getStatus()) {
                case Feedback.STATUS_SUBMIT:
                    holder.tv_status.setText("已提交");
                    break;
                case Feedback.STATUS_ADOPTED:
                    holder.tv_status.setText("已采用");
                    break;
                case Feedback.STATUS_NOT_ADOPTED:
                    holder.tv_status.setText("未采用");
                    break;
            }
            return convertView;
        }
    }
}
