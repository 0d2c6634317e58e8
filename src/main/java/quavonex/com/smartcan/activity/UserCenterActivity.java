/*
 * Shows the logged-in user's avatar, name, points, trash weight and rank, and routes each tap to
 * another activity or to a web page. A bottom share popup sends either a text message or an image
 * with a thumbnail through the app's IWXAPI instance. Logout runs a tagged network request behind
 * a non-cancelable dialog. A broadcast receiver keeps the name and avatar in step with other
 * screens and closes this screen on logout. On a "share succeed" broadcast it asks the server for
 * share points. onDestroy cancels any logout request still pending and unregisters the receiver.
 */
package quavonex.com.smartcan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from App.userInstance() once in initData, and read only by setUserInfo.
     */
    private User user;
    private ImageView iv_avatar;
    private TextView tv_nickname, tv_points, tv_weight, tv_rank;
    /**
     * Overlay made visible while the share popup is open and hidden again by the popup's dismiss
     * listener.
     */
    private View shareShadowView;
    private PopupWindow sharePopupWindow;
    private View shareContentView;
    /**
     * Built on the first logout tap and reused after that. A non-null, showing dialog in onDestroy
     * means a logout request is still in flight.
     */
    private Dialog progressDialog;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because setUserInfo writes into the TextViews and
        // ImageView that initViews looks up.
        setContentView(R.layout.activity_user_center);
        setStatusBar();
        initViews();
        initData();
        registerBroadcastReceiver();
    }

    /**
     * Each action is checked with its own if, so any one broadcast runs only the branch whose
     * string matches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("action" + intent.getAction());
            if ("modify user name".equals(intent.getAction())) {
                tv_nickname.setText(App.userInstance().getUserName());
            }
            if ("modify avatar".equals(intent.getAction())) {
                // The avatar is reloaded from App.userInstance() at the time of the broadcast, not
                // from the user field captured in initData.
                ImageLoader.getInstance().displayImage("https://smartcan.example/cc/image/" + App.userInstance().getPicture(), iv_avatar);
            }
            if ("logout".equals(intent.getAction())) {
                finish();
            }
            if ("share succeed".equals(intent.getAction())) {
                System.out.println("share points");
                // The request carries the tag "share points". A ret of 0 shows the "result" value
                // as earned points, a ret of 1 shows a failure toast, and any other ret shows
                // nothing.
                NetworkRequestUtil.getInstance().getSharePoints("share points",
                        new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int err = response.getInt("ret");
                                    switch (err) {
                                        case 0:
                                            showToastMessage("you got " + response.getInt("result") + "points");
                                            break;
                                        case 1:
                                            showToastMessage("获取失败");
                                            break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                showToastMessage("网络错误");
                                System.out.println("anerror");
                                anError.printStackTrace();
                            }
                        });
            }

        }
    };

    /**
     * These four action strings must match the ones tested in onReceive, or those branches will
     * never fire.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("modify user name");
        filter.addAction("logout");
        filter.addAction("modify avatar");
        filter.addAction("share succeed");
        registerAppReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing dialog means logout has not returned yet, so the request is cancelled by the
        // same "logout" tag passed to NetworkRequestUtil.logout.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            AndroidNetworking.cancel("logout");
        }
        unregisterReceiver(receiver);
    }

    private void initData(){
        user = App.userInstance();
        setUserInfo();
    }

    private void setUserInfo(){
        String pic = user.getPicture();
        // A null or empty picture skips the image load and leaves whatever the layout's ImageView
        // shows by default.
        if (pic != null && !pic.equals("")){
            ImageLoader.getInstance().displayImage("https://smartcan.example/cc/image/" +  pic, iv_avatar);
        }
        tv_nickname.setText(user.getUserName());
        tv_points.setText(String.valueOf(user.getTotalPoints()));
        // The weight gets a "kg" suffix and the rank an "Lv" prefix, so a rank of 3 reads "Lv3".
        tv_weight.setText(user.getTotalTrashWeight() + "kg");
        tv_rank.setText("Lv" + user.getRank());
    }

    /**
     * Every clickable view, including the popup's two rows, uses this activity as its listener, so
     * onClick must handle each id.
     */
    private void initViews(){
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
        iv_settings.setOnClickListener(this);
        iv_avatar = (ImageView) findViewById(R.id.iv_header);
        iv_avatar.setOnClickListener(this);
        RelativeLayout rl_ranking_list = (RelativeLayout) findViewById(R.id.rl_rank);
        rl_ranking_list.setOnClickListener(this);
        RelativeLayout rl_achievement = (RelativeLayout) findViewById(R.id.rl_achievement);
        rl_achievement.setOnClickListener(this);
        RelativeLayout rl_points_mall = (RelativeLayout) findViewById(R.id.rl_mall);
        rl_points_mall.setOnClickListener(this);
        RelativeLayout rl_customer_service_center = (RelativeLayout) findViewById(R.id.rl_customer_service);
        rl_customer_service_center.setOnClickListener(this);
        RelativeLayout rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        RelativeLayout rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        View totalWeights = findViewById(R.id.layout_total_weight);
        totalWeights.setOnClickListener(this);
        findViewById(R.id.layout_current_points).setOnClickListener(this);

        shareShadowView = findViewById(R.id.share_shadow);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_points = (TextView) findViewById(R.id.tv_points);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        initSharePopupWindow();
    }

    private void initSharePopupWindow() {
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the layout's
        // root params resolve without attaching the view to anything.
        shareContentView = LayoutInflater.from(this).inflate(
                R.layout.share_app_popupwindow, new LinearLayout(this), false);
        // Full screen width and content height, so the sheet spans the bottom edge when shown with
        // Gravity.BOTTOM.
        sharePopupWindow = new PopupWindow(shareContentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_share2friend = (RelativeLayout) shareContentView.findViewById(R.id.rl_wechat_friend);
        rl_share2friend.setOnClickListener(this);
        RelativeLayout rl_share2moment = (RelativeLayout) shareContentView.findViewById(R.id.rl_wechat_moment);
        rl_share2moment.setOnClickListener(this);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setOutsideTouchable(false);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    @Override
    public void onClick(View v){
        // Ids come from both the activity layout and the popup's content view. Unknown ids fall
        // through to default and do nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings:
                startActivity(this, SettingsActivity.class);
                break;
            case R.id.iv_header:
                startActivity(this, UserProfileActivity.class);
                break;
            case R.id.layout_total_weight:
                openWebActivity("https://smartcan.example/cc/appuser/get_weights_history.do", R.string.weight_history);
                break;
            case R.id.layout_current_points:
                openWebActivity("https://smartcan.example/cc/appuser/get_points_history.do", R.string.points_history);
                break;
            case R.id.rl_rank:
                startActivity(this, ShareActivity.class);
                break;
            case R.id.rl_achievement:
                openWebActivity("https://smartcan.example/cc/appuser/my_achievement.do", R.string.achievement);
                break;
            case R.id.rl_mall:
                openWebActivity("https://smartcan.example/cc/appmall/mall_home.do", R.string.point_mall);
                break;
            case R.id.rl_customer_service:
                openWebActivity("https://smartcan.example/cc/appuser/service_center.do", R.string.customer_center);
                break;
            case R.id.rl_share:
                showSharePopupWindow();
                break;
            case R.id.rl_logout:
                // 注销
                if (progressDialog == null) {
                    // The dialog is non-cancelable, so the user cannot dismiss it while the logout
                    // request is pending. It is closed in both onResponse and onError.
                    progressDialog = new AlertDialog.Builder(this)
                            .setMessage("请稍等...")
                            .setCancelable(false)
                            .create();
                }
                progressDialog.show();
                NetworkRequestUtil.getInstance().logout("logout", new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // On ret 0, App.logout clears the session and the "logout" broadcast
                            // goes out. Because this activity's own receiver also listens for
                            // "logout", it calls finish as well.
                            if (response.getInt("ret") == 0) {
                                App.logout(UserCenterActivity.this);
                                sendBroadcast(new Intent("logout"));
                                startActivity(UserCenterActivity.this, LoginActivity.class);
                                finish();
                            } else {
                                // A non-zero ret shows the server's "msg". A JSON parse failure is
                                // only printed, because the dialog has already been dismissed
                                // above.
                                showToastMessage(response.getString("msg"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        showToastMessage(anError.getMessage());
                    }
                });
                break;
            case R.id.rl_wechat_friend:
                // share to wechat friend
                sharePopupWindow.dismiss();
                // The text object's content is reused as the message description, and the current
                // time in milliseconds serves as the request's transaction id.
                WXTextObject object = new WXTextObject();
                object.text = "我来自聪明的桶~";
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = object;
                message.description = object.text;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                // WXSceneSession sends to a single chat, while the moment branch below uses
                // WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                App.getInstance().getIwxapi().sendReq(req);
                break;
            case R.id.rl_wechat_moment:
                // share to wechat moment
                sharePopupWindow.dismiss();
                // The drawable is decoded to a full bitmap for the image object, and a 100 by 100
                // scaled copy becomes the thumbnail bytes through Utils.bmToByteArray. The source
                // bitmap is recycled once the scaled copy exists.
                Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
                WXImageObject object1 = new WXImageObject(bp);
                WXMediaMessage message1 = new WXMediaMessage();
                message1.mediaObject = object1;
                Bitmap thum = Bitmap.createScaledBitmap(bp, 100, 100, true);
                bp.recycle();
                message1.thumbData = Utils.bmToByteArray(thum);
                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                req1.message = message1;
                req1.transaction = String.valueOf(System.currentTimeMillis());
                req1.scene = SendMessageToWX.Req.WXSceneTimeline;
                App.getInstance().getIwxapi().sendReq(req1);
                break;
            default:
                break;
        }
    }


    /**
     * The popup is rebuilt if it is null, then shown at the bottom with the overlay visible. The
     * dismiss listener set on each show hides the overlay again, however the popup closes.
     */
    private void showSharePopupWindow() {
        if (sharePopupWindow == null) {
            initSharePopupWindow();
        }
        shareShadowView.setVisibility(View.VISIBLE);
        sharePopupWindow.showAtLocation(shareContentView, Gravity.BOTTOM, 0, 0);
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shareShadowView.getVisibility() == View.VISIBLE) {
                    shareShadowView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down while the popup is showing is consumed to close the popup. Every
        // other key goes to the default handling, which for back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && sharePopupWindow != null && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
