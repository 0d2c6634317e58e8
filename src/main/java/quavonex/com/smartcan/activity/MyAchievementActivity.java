/*
 * Shows the signed-in user's achievement page. onMyCreate inflates the layout, then initViews
 * binds the header text views and fills a grid of medal tiles from the images array. initData then
 * writes the user's totals into those text views. The user comes from App.userInstance() and is
 * read once per creation. initData must run after initViews because it writes to views that
 * initViews looks up.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dbbean.User;

public class MyAchievementActivity extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener {
    private TextView tv_points;
    private TextView tv_weight;
    private TextView tv_nickname;
    private User user;

    /**
     * Drawable for each grid tile, in display order. Only five medal drawables appear here and
     * they repeat, so the array length (18), not the number of distinct images, sets how many
     * tiles the grid shows.
     */
    private int[] images = new int[]{
            R.drawable.medal1, R.drawable.medal2, R.drawable.medal3, R.drawable.medal4, R.drawable.medal5,
            R.drawable.medal1, R.drawable.medal2, R.drawable.medal3, R.drawable.medal4, R.drawable.medal1, R.drawable.medal2,
            R.drawable.medal3, R.drawable.medal4, R.drawable.medal5, R.drawable.medal1, R.drawable.medal2,
            R.drawable.medal3, R.drawable.medal4
    };
    private int currentPosition;
    private ImageSwitcher imageSwitcher;
    private float downX;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_achievement);
        setStatusBar();
        initViews();
        initData();
    }

    /**
     * Fills the three header lines from the cached user: total points, total trash weight with a
     * kg suffix, and user name, each after a fixed label.
     */
    private void initData() {
        user = App.userInstance();
        tv_points.setText("总积分：" + user.getTotalPoints());
        tv_weight.setText("总重量：" + user.getTotalTrashWeight() + "kg");
        tv_nickname.setText("昵称：" + user.getUserName());
    }

    private void initViews() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        tv_points = findViewById(R.id.tv_points);
        tv_weight = findViewById(R.id.tv_weight);
        tv_nickname = findViewById(R.id.tv_nickname);
        GridView gridView = findViewById(R.id.grid_view);
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        // Builds one map per tile, keyed by the names that the SimpleAdapter below binds to the
        // tile's image and caption views. The caption counts by position, not by drawable: index 5
        // holds medal1 but is captioned "medal6".
        for (int i = 0;i < images.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("imageItem", images[i]);
            map.put("textItem","medal" + (i +1 ));
            dataList.add(map);
        }
        // The from-keys and to-ids pair up by position, so "imageItem" goes to iv_medal and
        // "textItem" to tv_medal_desc. Reordering one array without the other swaps the bindings.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, dataList, R.layout.grid_view_item_layout, new String[]{"imageItem", "textItem"}, new int[]{R.id.iv_medal, R.id.tv_medal_desc});
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    @Override
    public View makeView() {
        return null;
    }
}
