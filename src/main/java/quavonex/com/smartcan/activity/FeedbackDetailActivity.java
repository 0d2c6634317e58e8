/*
 * Shows one stored feedback record whose id arrives as the "feedbackId" extra, as sent by
 * FeedbackActivity after a submit. intViews looks up the views before initData fills them from
 * FeedbackDAO and FeedbackTypeDAO. The status selects the status and points text, and the
 * pictures, stored as a JSON array of ids, are loaded from the server with ImageLoader.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.dao.FeedbackDAO;
import quavonex.com.smartcan.dao.FeedbackTypeDAO;
import quavonex.com.smartcan.dbbean.Feedback;
import quavonex.com.smartcan.util.Utils;

public class FeedbackDetailActivity extends BaseActivity {

	private TextView tv_type;
	private TextView tv_time;
	private TextView tv_status;
	private TextView tv_points;
	private TextView tv_content;
	private LinearLayout imageLL;
	private Feedback feedback;

	@Override
	protected void onMyCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_feedback_detail);
		setStatusBar();
		intViews();
		initData();
	}

	private void initData()
	{
		// -1 is the default, so it means the extra is missing; the screen shows an error and
		// closes.
		int feedbackId = getIntent().getIntExtra("feedbackId", -1);
		if(-1 == feedbackId)
		{
			showToastMessage("数据出错了！");
			finish();
			return;
		}

		feedback = FeedbackDAO.getById(feedbackId);
		tv_type.setText("反馈类型：" + FeedbackTypeDAO.getById(feedback.getFeedbackTypeId()).getFeedbackTypeName());
		// Only the adopted status shows a point count. A status matching none of the three cases
		// leaves both views as the layout set them.
		switch (feedback.getStatus())
		{
			case Feedback.STATUS_SUBMIT:
				tv_status.setText("状态：已提交");
				tv_points.setText("积分：暂未获得积分");
				break;
			case Feedback.STATUS_ADOPTED:
				tv_status.setText("状态：已采用");
				tv_points.setText("积分：获得" + feedback.getPoints() + "积分");
				break;
			case Feedback.STATUS_NOT_ADOPTED:
				tv_status.setText("状态：未采用");
				tv_points.setText("积分：未获得积分");
				break;
		}

		tv_time.setText("提交时间：" + Utils.getDateFromMillisecond(feedback.getCreateTime()));
		tv_content.setText(feedback.getTextContent());
		initImageViews();
	}

	/**
	 * Parses the pictures string as a JSON array and appends each id to the image base path, shown
	 * 200dp square with 5dp margins. A parse failure is logged and stops the loop, and any images
	 * already added stay.
	 */
	private void initImageViews()
	{
		String images = feedback.getPictures();
		try
		{
			JSONArray array = new JSONArray(images);
			for (int i=0; i<array.length(); i++)
			{
				String url = array.getString(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(this, 200), Utils.dp2px(this, 200));
				lp.bottomMargin = lp.topMargin = lp.rightMargin = lp.leftMargin = Utils.dp2px(this, 5);
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setMaxHeight(Utils.dp2px(this, 400));
				iv.setMaxWidth(Utils.dp2px(this, 200));
				ImageLoader.getInstance().displayImage("https://server.example/cc/image/" + url, iv);
				imageLL.addView(iv, lp);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void intViews()
	{
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_type = (TextView) findViewById(R.id.feedback_type);
		tv_time = (TextView) findViewById(R.id.feedback_time);
		tv_status = (TextView) findViewById(R.id.feedback_status);
		tv_points = (TextView) findViewById(R.id.feedback_points);

		tv_content = (TextView) findViewById(R.id.tv_content);

		imageLL = (LinearLayout) findViewById(R.id.ll_images);
	}

}
