/*
 * Lets the user choose one feedback type, write up to 200 characters, attach up to five pictures
 * from the camera or the gallery, and submit the result. The types come from a network call, are
 * merged into the local table through FeedbackTypeDAO, and become a grid of radio buttons. The nth
 * button matches types.get(n), and the chosen position is kept in selectedType. On submit,
 * pictures are uploaded one at a time: each success stores the returned id in pics, advances
 * uploadIndex and broadcasts UPLOAD_IMAGE_FINISHED, and the receiver then starts the next upload;
 * the feedback itself is sent once every picture has an id. The saved result is stored with
 * FeedbackDAO and opened in FeedbackDetailActivity, while imagePaths, originImages and thumbImages
 * are added to and removed from together.
 */
package quavonex.com.smartcan.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.dao.FeedbackDAO;
import quavonex.com.smartcan.dao.FeedbackTypeDAO;
import quavonex.com.smartcan.dbbean.Feedback;
import quavonex.com.smartcan.dbbean.FeedbackType;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.ImageUtil;
import quavonex.com.smartcan.util.Utils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQ_CODE_CAMERA = 1;

	private static final int REQ_CODE_ALBUM = 2;

	private static final int REQ_CODE_CAMERA_PERMISSION = 3;

	/**
	 * Cap on attached pictures; reaching it hides the add-picture tile, which is the only way to
	 * add more.
	 */
	private static final int MAX_PICTURE_NUM = 5;

	private LinearLayout feedbackTypeLL;

	/**
	 * Side length in pixels of the square thumbnails, set in initData from Utils.dp2px(this, 60).
	 */
	private int THUMB_IMAGE_SIZE;

	/**
	 * Position in types and typeBtns of the chosen type; -1 means none is chosen, which blocks
	 * submit and lets Back leave without the confirm popup.
	 */
	private int selectedType = -1;

	private List<FeedbackType> types = new ArrayList<>();

	private List<RadioButton> typeBtns = new ArrayList<>();

	private AlertDialog submitFeedbackDialog;

	private LinearLayout addPicLayout;

	private EditText feedbackContentET;

	private RelativeLayout addPictureRL;

	/**
	 * Paths of the attached pictures, used to reject adding the same path twice.
	 */
	private LinkedList<String> imagePaths = new LinkedList<>();

	private List<Bitmap> thumbImages = new ArrayList<>();

	/**
	 * Bitmaps that get uploaded; the entry at uploadIndex is written to a file before each upload.
	 */
	private List<Bitmap> originImages = new ArrayList<>();

	/**
	 * Trimmed text captured when submit is pressed, so submitFeedback sends exactly the text that
	 * passed validation.
	 */
	private String content;

	private PopupWindow giveUpEditPW;

	/**
	 * View of the give-up popup; it is also the anchor for showAtLocation, so it must be built in
	 * initPopwindow before the first show.
	 */
	private View contentView;

	private View shadowView;

	/**
	 * Action of the broadcast this activity sends to itself to chain uploads; the receiver is
	 * registered in onMyCreate and unregistered in onDestroy.
	 */
	private static final String UPLOAD_IMAGE_FINISHED = "uploadImageFinished";

	private AlertDialog dialog;

	/**
	 * Absolute path of the file the camera is asked to write, used when the camera result carries
	 * no Uri.
	 */
	String mImagePath;

	/**
	 * Position in originImages of the picture now being uploaded; submit resets it to 0 before
	 * each run.
	 */
	private int uploadIndex = -1;

	/**
	 * Ids the server returned for uploaded pictures, in upload order, sent as a JSON array string.
	 */
	private JSONArray pics = new JSONArray();

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		setStatusBar();
		// Views must exist before initData, because the feedback type response adds its buttons to
		// feedbackTypeLL.
		initViews();
		initData();
		// Registered here so that the broadcast sent after each upload reaches the receiver that
		// starts the next one.
		registerAppReceiver(receiver, new IntentFilter(UPLOAD_IMAGE_FINISHED));
	}

	private void initData() {
		THUMB_IMAGE_SIZE = Utils.dp2px(this, 60);
		getFeedbackType();
	}

	private void initViews() {
		feedbackTypeLL =  (LinearLayout) findViewById(R.id.ll_feedback_type);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		RelativeLayout rl_submit = (RelativeLayout) findViewById(R.id.rl_submit_feedback);
		rl_submit.setOnClickListener(this);

		TextView tv_history = (TextView) findViewById(R.id.feedback_history);
		tv_history.setOnClickListener(this);

		addPicLayout = (LinearLayout) findViewById(R.id.rl_feedback_images);

		addPictureRL = (RelativeLayout) findViewById(R.id.rl_add_pic_fb);
		addPictureRL.setOnClickListener(this);

		feedbackContentET = (EditText) findViewById(R.id.et_feedback_text);

		shadowView = findViewById(R.id.shadowView);

		initDialog();
	}

	/**
	 * A response with ret 0 carries "result", an array of type objects. Each is merged by
	 * feedbackTypeId, inserted when unknown or overwritten with the server values, and appended to
	 * types in server order. Any other ret shows the server's msg. A parse exception or a network
	 * error shows a failure toast, and no buttons are built.
	 */
	private void getFeedbackType() {
		NetworkRequestUtil.getInstance().getFeedbackType("get feedback types", new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int err = response.getInt("ret");
					if (err == 0) {
						JSONArray result = response.getJSONArray("result");
						FeedbackType type;
						int length = result.length();
						for (int i=0; i<length; i++) {
							type = FeedbackTypeDAO.getById(result.getJSONObject(i).getInt("feedbackTypeId"));
							if (type == null) {
								type = new FeedbackType();
								Utils.setValues(result.getJSONObject(i), type);
								FeedbackTypeDAO.add(type);
							}
							else {
								Utils.setValues(result.getJSONObject(i), type);
								FeedbackTypeDAO.update(type);
							}
							types.add(type);
						}
						initFeedbackTypeButtons();
					}
					else {
						showToastMessage(response.getString("msg"));
					}
				} catch (Exception ex) {
					showToastMessage("获取反馈类型失败");
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				showToastMessage("获取反馈类型失败");
				anError.printStackTrace();
			}
		});
	}

	/**
	 * Lays the types out four to a row; rows is a ceiling division, so 9 types give (9+3)/4 = 3
	 * rows holding 4, 4 and 1. index runs across all rows, so every button's position in typeBtns
	 * equals its type's position in types.
	 */
	private void initFeedbackTypeButtons() {
		int length = types.size();
		int cols = 4;
		int rows = (length + cols - 1) / cols;
		int index = -1;
		for (int i=0; i<rows; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// A weightSum of 4, with width 0 and weight 1 per button, gives each button a quarter
			// of the row, so a short last row leaves empty space instead of stretching its
			// buttons.
			ll.setWeightSum(cols);

			for (int j=i*cols; j<Math.min(i*cols+cols, length); j++) {
				index++;
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				p.weight = 1f;
				RadioButton btn = new RadioButton(this);
				btn.setText(types.get(index).getFeedbackTypeName());
				btn.setTextColor(ColorStateList.valueOf(0xFF757575));

				ll.addView(btn, p);

				// Copy of index fixed for this button's listener, since index keeps advancing in
				// the loop.
				int typeIndex = index;
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedType = typeIndex;
						updateBtnsStyle();
					}
				});
				typeBtns.add(btn);
			}

			feedbackTypeLL.addView(ll, params);
		}
	}

	/**
	 * The buttons sit in separate LinearLayouts rather than one RadioGroup, so exclusive checking
	 * is done here: clear every button, then check the one at selectedType.
	 */
	private void updateBtnsStyle() {
		for (RadioButton button : typeBtns) {
			button.setChecked(false);
		}

		if (selectedType != -1) {
			typeBtns.get(selectedType).setChecked(true);
		}
	}

	/**
	 * One handler for the back arrow, the history link, submit, the add-picture tile and the two
	 * buttons of the give-up popup.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.feedback_history:
				startActivity(this, FeedbackListActivity.class);
				break;
			case R.id.rl_submit_feedback:
				// Checks run in this order: a type is chosen, the trimmed text is not empty, and
				// it has at most 200 characters. The first failure shows its message and stops, so
				// 201 characters never reach submit.
				content = feedbackContentET.getText().toString().trim();

				if (selectedType == -1) {
					showToastMessage(R.string.error_empty_feedback_type);
					break;
				}

				if (TextUtils.isEmpty(content)) {
					showToastMessage(R.string.error_short_feedback_text);
					break;
				}

				if (200 < content.length()) {
					showToastMessage(R.string.error_long_feedback_text);
					break;
				}
				submit();
				break;
			case R.id.rl_add_pic_fb:
				showDialog();
				break;
			case R.id.rl_cancel:
				// Hiding the shadow before dismiss means the dismiss listener finds it already
				// gone.
				shadowView.setVisibility(View.GONE);
				giveUpEditPW.dismiss();
				break;
			case R.id.rl_ok:
				shadowView.setVisibility(View.GONE);
				giveUpEditPW.dismiss();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Back leaves at once only when the text box is empty and no type is chosen. Otherwise it
	 * shows the confirm popup at the bottom and consumes the key. The text is not trimmed here, so
	 * a box holding only spaces still counts as input.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (TextUtils.isEmpty(feedbackContentET.getText().toString()) && selectedType == -1) {
				return super.onKeyDown(keyCode, event);
			}

			// The popup is built on first use; contentView stays null until then.
			if (giveUpEditPW == null) {
				initPopwindow();
			}
			shadowView.setVisibility(View.VISIBLE);
			giveUpEditPW.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void initPopwindow() {
		contentView = LayoutInflater.from(this).inflate(R.layout.layout_giveup_feedback, new LinearLayout(this), false);

		RelativeLayout rl_cancel = (RelativeLayout) contentView.findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(this);

		RelativeLayout rl_ok = (RelativeLayout) contentView.findViewById(R.id.rl_ok);
		rl_ok.setOnClickListener(this);

		giveUpEditPW = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		giveUpEditPW.setFocusable(true);
		giveUpEditPW.setBackgroundDrawable(new BitmapDrawable());
		giveUpEditPW.setOutsideTouchable(false);
		giveUpEditPW.setTouchable(true);
		giveUpEditPW.setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// Covers closes that do not go through the two buttons, so the shadow never stays visible
		// after the popup is gone.
		giveUpEditPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (shadowView.getVisibility() == View.VISIBLE) {
					shadowView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void submit() {
		// Not cancelable, so it stays up until an upload or submit callback dismisses it.
		submitFeedbackDialog = new AlertDialog.Builder(this).setMessage(R.string.submitting_info).setCancelable(false).create();
		submitFeedbackDialog.show();

		// ids of an earlier, failed try are not kept: every picture is uploaded again
		pics = new JSONArray();
		// With no pictures the upload chain is skipped and pics stays an empty array.
		if (imagePaths.size() != 0) {
			uploadIndex = 0;
			uploadImage();
		}
		else {
			submitFeedback();
		}
	}

	/**
	 * Saves originImages[uploadIndex] to a new file from ImageUtil and uploads it. With three
	 * pictures, the first success gives pics length 1, which differs from 3, so uploadIndex
	 * becomes 1 and the broadcast starts the next upload. The third success gives length 3, so
	 * submitFeedback runs. Any failure dismisses the dialog and ends the chain, and later pictures
	 * are not sent.
	 */
	private void uploadImage() {
		File f = ImageUtil.getFileName();
		ImageUtil.saveBitmapFile(originImages.get(uploadIndex), f);
		NetworkRequestUtil.getInstance().uploadImage(f, "upload image" + uploadIndex, new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int err = response.getInt("ret");
					if (err == 0) {
						pics.put(response.getString("result"));
						if (pics.length() == thumbImages.size()) {
							// all images have uploaded to server.
							submitFeedback();
						}	else {
							// start uploading next image.
							uploadIndex ++;
							// The next upload is not started here; the receiver's onReceive calls
							// uploadImage with the uploadIndex advanced just above.
							sendBroadcast(new Intent(UPLOAD_IMAGE_FINISHED));
						}
					}
					else {
						submitFeedbackDialog.dismiss();
						showToastMessage(response.getString("msg"));
					}
				} catch (Exception ex) {
					submitFeedbackDialog.dismiss();
					showToastMessage("Exception");
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				submitFeedbackDialog.dismiss();
				showToastMessage("上传图片失败");
			}
		});
	}

	/**
	 * Sends the chosen type's id, the validated text and pics as a JSON string, which is "[]" when
	 * there are no pictures. Any response dismisses the dialog. With ret 0 the result object is
	 * saved; otherwise the server's msg is shown, and a parse exception is only logged.
	 */
	private void submitFeedback() {
		NetworkRequestUtil.getInstance().submitFeedback(
				types.get(selectedType).getFeedbackTypeId(), content, pics.toString(),
				"submit feedback", new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				submitFeedbackDialog.dismiss();
				try {
					int err = response.getInt("ret");
					if (err == 0) {
						saveFeedbackRecord(response.getJSONObject("result"));
					}
					else {
						showToastMessage(response.getString("msg"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				submitFeedbackDialog.dismiss();
				showToastMessage("提交反馈失败");
				anError.printStackTrace();
			}
		});
	}

	/**
	 * Copies the server's result into a Feedback, stores it, and opens the detail screen with its
	 * id. That screen reads the record back from FeedbackDAO, so the add must come before
	 * startActivity. finish then keeps Back from returning to the filled form.
	 */
	private void saveFeedbackRecord(JSONObject jsonObject)
	{
		Feedback feedback = new Feedback();
		Utils.setValues(jsonObject, feedback);
		FeedbackDAO.add(feedback);
		showToastMessage(R.string.submit_ok);
		Intent start = new Intent();
		start.putExtra("feedbackId", feedback.getFeedbackId());
		Log.d("save feedback record", feedback.toString());
		start.setClass(this, FeedbackDetailActivity.class);
		startActivity(start);
		finish();

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermission() {
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQ_CODE_CAMERA_PERMISSION);
		} else {
			takePhoto();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (REQ_CODE_CAMERA_PERMISSION == requestCode) {
			// An empty grantResults array is treated as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				showToastMessage(R.string.error_camera_not_granted);
			}
		}
	}

	private void showDialog() {
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (submitFeedbackDialog != null && submitFeedbackDialog.isShowing()) {
			submitFeedbackDialog.dismiss();
		}

		if (giveUpEditPW != null && giveUpEditPW.isShowing()) {
			giveUpEditPW.dismiss();
		}

		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_CODE_CAMERA:
				if (Activity.RESULT_OK == resultCode) {
					String imagePath;
					// Uses the Uri the camera returned when there is one, and otherwise the file
					// named in takePhoto. Results other than RESULT_OK are ignored for both
					// request codes.
					if (data == null || data.getData() == null) {
						imagePath = mImagePath;
					}	else {
						imagePath = data.getData().getPath();
					}
					addToList(imagePath);
				}
				break;
			case REQ_CODE_ALBUM:
				if (Activity.RESULT_OK == resultCode) {
					selectPhoto(data);
				}
				break;
		}
	}

	/**
	 * Ignores a path that is already attached. Otherwise it decodes the picture with
	 * ImageUtil.getSmallbitmap as the upload copy and crops a square thumbnail of
	 * THUMB_IMAGE_SIZE. A tap shows the full bitmap in a dialog, and a long press offers delete.
	 */
	private void addToList(final String imagePath) {
		if (imagePaths.contains(imagePath)) {
			return;
		}

		imagePaths.add(imagePath);

		final RelativeLayout rl = new RelativeLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		ImageView iv = new ImageView(this);
		final RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(THUMB_IMAGE_SIZE, THUMB_IMAGE_SIZE);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rp.addRule(RelativeLayout.ALIGN_PARENT_START);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		final Bitmap bitmap = ImageUtil.getSmallbitmap(imagePath);
		originImages.add(bitmap);
		final Bitmap thumb = ImageUtil.cropImage(bitmap, THUMB_IMAGE_SIZE, THUMB_IMAGE_SIZE);
		thumbImages.add(thumb);
		iv.setImageBitmap(thumb);
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(FeedbackActivity.this).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addPicLayout.removeView(rl);
						originImages.remove(bitmap);
						thumbImages.remove(thumb);
						imagePaths.remove(imagePath);
						// The add tile stays a child even when GONE, so the child count is the
						// number of pictures plus one. After a delete from five pictures to four
						// the count is 5, and 6 > 5 shows the tile again.
						if (MAX_PICTURE_NUM + 1 > addPicLayout.getChildCount()) {
							addPictureRL.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				}).create();
				dialog.show();
				return true;
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View content = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.view_picture, new RelativeLayout(FeedbackActivity.this), false);
				ImageView iv = (ImageView) content.findViewById(R.id.view_picture);
				iv.setImageBitmap(bitmap);
				AlertDialog dialog = new AlertDialog.Builder(FeedbackActivity.this).setView(content).create();
				dialog.show();
			}
		});
		rl.addView(iv, rp);
		// Inserting at getChildCount() - 1 puts the thumbnail just before the add tile, keeping
		// the tile last.
		addPicLayout.addView(rl, addPicLayout.getChildCount() - 1, lp);

		if (imagePaths.size() == MAX_PICTURE_NUM) {
			addPictureRL.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing intent or Uri shows an error toast; otherwise ImageUtil.getPath turns the Uri into
	 * a path for addToList.
	 */
	private void selectPhoto(Intent data) {
		if (data == null) {
			showToastMessage("选择图片文件出错");
			return;
		}

		Uri photoUri = data.getData();
		if (photoUri == null) {
			showToastMessage("选择图片文件出错");
			return;
		}

		String imagePath = ImageUtil.getPath(this, photoUri);
		addToList(imagePath);
	}

	/**
	 * Built once and reused by showDialog. Each option dismisses the chooser, and the camera
	 * option goes through the permission check first.
	 */
	private void initDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_camera_or_album, new RelativeLayout(this), false);
		dialog = new AlertDialog.Builder(this).setView(v).create();

		v.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermission();
				dialog.dismiss();
			}
		});

		v.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
				dialog.dismiss();
			}
		});

		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQ_CODE_ALBUM);
	}

	private void takePhoto() {
		// 判断系统中是否有存储卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File imageFile = ImageUtil.getFileName();
			// Stored before launching so onActivityResult can find the file when the camera
			// returns no Uri.
			mImagePath = imageFile.getAbsolutePath();
			Uri imageFileUri = Uri.fromFile(imageFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Asks the camera app to write the full image into this file rather than return it in
			// the intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(intent, REQ_CODE_CAMERA);
		} else {
			showToastMessage("内存卡不存在！");
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UPLOAD_IMAGE_FINISHED.equals(intent.getAction())) {
				// Uploads the entry at uploadIndex, which the previous upload's response has
				// already advanced.
				uploadImage();
			}
		}
	};
}
