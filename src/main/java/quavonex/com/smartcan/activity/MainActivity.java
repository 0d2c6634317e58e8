/*
 * Runs the home screen: a map that follows the device position, shows nearby trash cans loaded
 * from the server, draws a walking route to a tapped can, and hosts the navigation drawer, QR
 * scanning and the notice panel. Startup goes through onMyCreate, which sets up the map, views,
 * service popup and receiver, then asks for runtime permissions; getNotifications runs only once
 * permissions are settled, and it either shows the notice panel or goes straight to
 * checkUpdateVersion. Each fix from MyLocationListener updates currentLatitude, currentLongitude
 * and currentLL, and the first fix calls addOverLayout, which clears the map and calls getCanList
 * to refill the shared infos list and its markers. Tapping a can marker feeds its coordinates to
 * drawPlanRoute, whose async result sets routeLine, and nodeClick then steps through that route.
 */
package quavonex.com.smartcan.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.adapter.RouteLineAdapter;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dao.ActivityNotificationDAO;
import quavonex.com.smartcan.dbbean.ActivityNotification;
import quavonex.com.smartcan.dbbean.TrashCan;
import quavonex.com.smartcan.dbbean.VersionInfo;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.http.UpdateVersionUtil;
import quavonex.com.smartcan.map.MyOrientationListener;
import quavonex.com.smartcan.overlayutil.OverlayManager;
import quavonex.com.smartcan.overlayutil.WalkingRouteOverlay;
import quavonex.com.smartcan.util.LocationManager;
import quavonex.com.smartcan.util.Utils;
import quavonex.com.smartcan.view.CircleImageView;
import quavonex.com.smartcan.zxing.activity.CaptureActivity;

/**
 * The activity is its own click listener for most views and for drawer items, so onClick and
 * onNavigationItemSelected dispatch on the view id or the menu item id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity";
    /**
     * Static, so it outlives this activity instance; getCanList clears and refills it on every
     * successful response, and getNearestIndex reads it through the same indexes the markers are
     * built from.
     */
    public static List<TrashCan> infos = new ArrayList<>();  //垃圾桶信息列表(附近垃圾桶）
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell their own
     * results apart; the two values only need to differ from each other.
     */
    private static final int REQ_CODE_QR_CODE = 1;
    private static final int REQ_CODE_REQUEST_PERMISSION = 2;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private RelativeLayout notify_layout;
    private DrawerLayout drawer;
    public TextView tv_nickname;
    View shadowView;
    public TextView current_addr;

    private CircleImageView avatar;
    private ImageView vip;
    private ImageView btn_locale;
    private ImageView btn_refresh;
    private TextView event_notice;

    /**
     * All four can icon constants point at the same resource, so the nearest, full, fault and
     * available markers look the same until these constants differ.
     */
    private static final int CURRENT_ICON = R.mipmap.icon_position;
    private BitmapDescriptor dragLocationIcon;
    private static final int AVALIABLE_CAN_ICON = R.mipmap.icon_can;
    private BitmapDescriptor avaliableIcon;
    private static final int NEAREST_CAN_ICON = R.mipmap.icon_can;
    private BitmapDescriptor nearestIcon;
    private static final int FULL_CAN_ICON = R.mipmap.icon_can;
    private BitmapDescriptor fullIcon;
    private static final int FAULT_CAN_ICON = R.mipmap.icon_can;
    private BitmapDescriptor faultIcon;

    private ActivityNotification activityNotification;

    /**
     * Constants for getShortDistance; DEF_R is in metres, so the distances it returns are in
     * metres.
     */
    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    static double DEF_R = 6370693.5; // radius of earth

    private PopupWindow popupWindow;
    /**
     * Centre of the map after the last drag, set by changeListener and seeded by the first
     * location fix; btn_refresh reloads cans around this point.
     */
    private double changeLatitude;  //拖动地图后中心点经纬度
    private double changeLongitude;

    public TextView tv_time, tv_distance, unlock;
    private LinearLayout distance_layout;

    private ImageView menu_icon;
    private ImageView message_icon;
    private ImageView iv_server;
    private ImageView arrow_back;
    private ImageView arrow_formward;

    AlertDialog progressDialog;

    public TextView textview_time;
    public TextView textview_distance;
    LatLng currentLL;
    /**
     * Created in initMap; its walking-route results arrive in OnGetRoutePlanResultListener, not as
     * a return value of walkingSearch.
     */
    RoutePlanSearch mSearch = null;    // 搜索模块，也可去掉地图模块独立使用
    /**
     * startNode follows both the device position and the dragged map centre; endNode is set
     * to the tapped can's position by the marker click handler.
     */
    PlanNode startNode;
    PlanNode endNode;

    /**
     * -1 means no route step has been shown yet; it is reset on each new walking result, so the
     * first forward press shows step 0.
     */
    int nodeIndex = -1; // 节点索引,供浏览节点时使用
    public TextView popupText; // 泡泡view

    /**
     * nowResultwalk keeps a result that has several route lines, routeLine keeps the single line
     * that is drawn, and routeOverlay keeps the drawn overlay so later actions can remove it from
     * the map.
     */
    WalkingRouteResult nowResultwalk = null;
    WalkingRouteLine routeLine = null;
    OverlayManager routeOverlay = null;

    // 定位相关
    LocationClient mlocationClient;
    public MyLocationListener myListener = new MyLocationListener();
    private MyOrientationListener myOrientationListener;

    /**
     * Latest heading from MyOrientationListener; each location fix passes it as the direction of
     * the location dot.
     */
    private float mCurrentX;
    //是否首次定位
    private boolean isFirstLoc = true;

    private double currentLatitude;
    private double currentLongitude;

    /**
     * Time of the last back press that showed the exit hint; onKeyDown compares the next press
     * against it.
     */
    private long exitTime = 0;

    /**
     * setCheckLogin(false) is given to BaseActivity before any lifecycle callback runs; this
     * screen checks login per action through checkLogin. The CRC32 made here is reused by every QR
     * check and reset before each use.
     */
    public MainActivity() {
        setCheckLogin(false);
        crc32 = new CRC32();
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // The map SDK has to be initialised before the layout holding the MapView is inflated, so
        // this call must stay ahead of setContentView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        setStatusBar();
        // Order matters: initMap assigns mMapView and mBaiduMap, which initViews reads; initViews
        // finds tv_nickname, avatar and vip, which initData fills; and initServicePopwindow's
        // dismiss listener uses shadowView from initViews.
        initMap();
        initViews();
        initData();
        initServicePopwindow();
        registerBroadcastReceiver();
        // Runtime permission requests exist only from M on; checkPermissions also leads into
        // getNotifications, either at once or through onRequestPermissionsResult. Below M the
        // permissions were granted at install, so the notice is fetched at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            getNotifications();
        }
    }

    /**
     * Also called from onResume, so a name, avatar or rank changed in another screen appears on
     * return. With no user the nickname shows a placeholder text; ranks 1 to 8 pick a badge, and
     * any other rank leaves the badge image unchanged.
     */
    private void initData() {
        if (App.userInstance() != null) {
            tv_nickname.setText(App.userInstance().getUserName());
            // The avatar URL is the server image path followed by the user's picture name; the
            // load runs asynchronously and only the completion callback does anything.
            ImageLoader.getInstance().displayImage("https://www.app-server.example/cc/image/"
                            + App.userInstance().getPicture(), avatar, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded bitmap is set again as a BitmapDrawable so the
                            // CircleImageView draws the final image.
                            avatar.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }
            );
            switch (App.userInstance().getRank()) {
                case 1:
                    vip.setImageResource(R.mipmap.icon_vip1);
                    break;
                case 2:
                    vip.setImageResource(R.mipmap.icon_vip2);
                    break;
                case 3:
                    vip.setImageResource(R.mipmap.icon_vip3);
                    break;
                case 4:
                    vip.setImageResource(R.mipmap.icon_vip4);
                    break;
                case 5:
                    vip.setImageResource(R.mipmap.icon_vip5);
                    break;
                case 6:
                    vip.setImageResource(R.mipmap.icon_vip6);
                    break;
                case 7:
                    vip.setImageResource(R.mipmap.icon_vip7);
                    break;
                case 8:
                    vip.setImageResource(R.mipmap.icon_vip8);
                    break;
                default:
                    break;
            }
        } else {
            tv_nickname.setText("未登录");
        }
    }

    /**
     * Fetches the current activity notice. Only ret 0 is handled: the result is copied into a new
     * ActivityNotification, and it is then either stored and shown or, if already known, skipped
     * in favour of the update check. Any other ret, and any exception while parsing, does nothing
     * further, so neither the panel nor the update check runs on that path.
     */
    private void getNotifications() {
        NetworkRequestUtil.getInstance().getActivityNotification("getActivityNotification", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int ret = response.getInt("ret");
                    if (ret == 0) {
                        ActivityNotification an = new ActivityNotification();
                        Utils.setValues(response.getJSONObject("result"), an);
                        // A notice counts as new when nothing is cached or its id differs. For
                        // example, cached id 5 and server id 5 go to the else branch and only
                        // check for updates, while server id 6 replaces the cache and opens the
                        // panel.
                        if ((activityNotification != null && an.getId() != activityNotification.getId()) || activityNotification == null) {
                            // The table is emptied before adding, so it holds at most the one
                            // latest notice, which initViews later reads as entry 0.
                            ActivityNotificationDAO.deleteAll();
                            ActivityNotificationDAO.add(an);
                            activityNotification = an;
                            event_notice.setText(an.getTitle());
                            notify_layout.setVisibility(View.VISIBLE);
                            // The update check is not run here; it runs when the panel's close
                            // button is pressed.
                            showPanelNotice();
                        } else {
                            checkUpdateVersion();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                showToastMessage("网络错误");
                anError.printStackTrace();
                checkUpdateVersion();
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.CAMERA);
        }
        // Copies the list into the array form that requestPermissions takes; each entry is a
        // constant added above, so requireNonNull never throws here.
        int i = 0;
        String[] pers = new String[permissions.size()];
        for (String p : permissions) {
            pers[i++] = Objects.requireNonNull(p);
        }
        if (pers.length > 0) {
            ActivityCompat.requestPermissions(this, pers, REQ_CODE_REQUEST_PERMISSION);
        } else {
            getNotifications();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_REQUEST_PERMISSION) {
            if (grantResults.length > 0) {
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        showToastMessage(R.string.error_permission_not_granted);
                        finish();
                        return;
                    }
                }
            }
            getNotifications();
        }
    }

    /**
     * Listens for three actions, but the receiver below only acts on "logout"; it must stay paired
     * with unregisterReceiver in onDestroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("logout");
        filter.addAction("modify user name");
        filter.addAction("modify avatar");
        registerAppReceiver(receiver, filter);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle to the MapView, as the map SDK requires, then refreshes the
        // drawer header through initData.
        mMapView.onResume();
        super.onResume();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Turns the location layer, location client and orientation listener back on and asks for
        // a fix at once instead of waiting for the next 5 second scan.
        super.onRestart();
        mBaiduMap.setMyLocationEnabled(true);
        mlocationClient.start();
        myOrientationListener.start();
        mlocationClient.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped before the map view is destroyed; mMapView is then set to
        // null, which MyLocationListener checks so that any late fix is ignored.
        super.onDestroy();
        mlocationClient.stop();
        myOrientationListener.stop();
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mMapView = null;
        unregisterReceiver(receiver);
    }

    /**
     * Sets up the map and the location client: bd09ll coordinates match the map's own system,
     * address lookup is turned on so fixes carry getAddrStr for current_addr, and FOLLOWING mode
     * keeps the camera on the location dot.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.id_bMapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mlocationClient = new LocationClient(this);
        mlocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // With a 5000 ms span, onReceiveLocation is called about every five seconds while the
        // client runs.
        option.setScanSpan(5000);  //单位毫秒
        option.setIsNeedAddress(true); //获取地址信息
        mlocationClient.setLocOption(option);
        mlocationClient.start();
        // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, null));
        myOrientationListener = new MyOrientationListener(this);
        // The orientation callback only stores the heading; it is applied on the next location
        // fix, not at once.
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        myOrientationListener.start();
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener());
        initMarkerClickEvent();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // When logged in, closes the drawer, opens the matching page or activity and returns true
        // so the item shows as selected. When logged out, login finishes this activity and false
        // leaves the item unselected.
        if (checkLogin()) {
            int id = item.getItemId();
            drawer.closeDrawer(GravityCompat.START);
            if (id == R.id.nav_user_center) {
                startActivity(this, UserCenterActivity.class);
            } else if (id == R.id.nav_mall) {
                openWebActivity("https://www.app-server.example/cc/appmall/mall_home.do", R.string.point_mall);
            } else if (id == R.id.nav_protection_history) {
                openWebActivity("https://www.app-server.example/cc/appuser/protection_history.do", R.string.protection_history);
            } else if (id == R.id.nav_system_message) {
                openWebActivity("https://www.app-server.example/cc/appuser/get_activity_notification_list.do", R.string.notification_title);
            } else if (id == R.id.nav_custom_service) {
                startActivity(this, CustomerServiceActivity.class);
            } else if (id == R.id.nav_protection_tips) {
                openWebActivity("https://www.app-server.example/cc/appuser/protection_tips.do", R.string.protection_tips, false);
            } else if (id == R.id.nav_share) {
                startActivity(this, ShareActivity.class);
            } else if (id == R.id.nav_setting) {
                startActivity(this, SettingsActivity.class);
            }
            drawer.setSelected(false);
            return true;
        }
        login();
        return false;
    }

    private void initViews() {
        // Finds every view the other methods use and attaches listeners; mMapView must already be
        // set by initMap.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        avatar = (CircleImageView) headerView.findViewById(R.id.headImageView);
        vip = (ImageView) headerView.findViewById(R.id.vip);
        // Tapping the avatar opens the profile only for a logged-in user; otherwise it goes to
        // login, which also finishes this screen.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    drawer.closeDrawer(GravityCompat.START);
                    drawer.setSelected(false);
                    startActivity(MainActivity.this, UserProfileActivity.class);
                } else {
                    login();
                }
            }
        });
        tv_nickname = (TextView) headerView.findViewById(R.id.nickname);
        current_addr = (TextView) findViewById(R.id.current_addr);
        distance_layout = (LinearLayout) findViewById(R.id.distance_layout);
        notify_layout = (RelativeLayout) findViewById(R.id.notify_layout);
        notify_layout.setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.foot_time);
        tv_distance = (TextView) findViewById(R.id.foot_distance);
        textview_time = (TextView) findViewById(R.id.textview_time);
        textview_distance = (TextView) findViewById(R.id.textview_distance);
        unlock = (TextView) findViewById(R.id.unlock);
        unlock.setOnClickListener(this);
        shadowView = findViewById(R.id.shadow);

        menu_icon = (ImageView) findViewById(R.id.menu_icon);
        menu_icon.setOnClickListener(this);
        message_icon = (ImageView) findViewById(R.id.message_icon);
        message_icon.setOnClickListener(this);
        ImageView home_service = (ImageView) findViewById(R.id.home_service);
        home_service.setOnClickListener(this);
        iv_server = (ImageView) findViewById(R.id.iv_customer_service);
        iv_server.setOnClickListener(this);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        arrow_formward = (ImageView) findViewById(R.id.arrow_forward);
        arrow_formward.setOnClickListener(this);
        RelativeLayout.LayoutParams rlp_1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.dp2px(this, 50));
        rlp_1.setMargins(0, statusBarHeight, 0, 0);
        RelativeLayout.LayoutParams rlp_2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp_2.setMargins(40, (statusBarHeight + Utils.dp2px(this, 50)), 0, 0);

        // Same map object as in initMap; registering changeListener lets a drag move startNode
        // and changeLatitude/changeLongitude.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(changeListener);
        btn_locale = (ImageView) findViewById(R.id.btn_locale);
        btn_refresh = (ImageView) findViewById(R.id.btn_refresh);
        btn_locale.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        event_notice = (TextView) findViewById(R.id.event_notice);
        // The cached notice is shown at once, before any network reply; activityNotification then
        // holds it so getNotifications can compare ids.
        List<ActivityNotification> ans = ActivityNotificationDAO.getAll();
        if (ans != null && ans.size() > 0) {
            notify_layout.setVisibility(View.VISIBLE);
            activityNotification = ans.get(0);
            event_notice.setText(activityNotification.getTitle());
        } else {
            notify_layout.setVisibility(View.GONE);
        }
        mMapView.setOnClickListener(this);
        // Each descriptor is built once and shared by every marker getCanList adds, instead of
        // decoding the resource for each can.
        dragLocationIcon = BitmapDescriptorFactory.fromResource(CURRENT_ICON);
        avaliableIcon = BitmapDescriptorFactory.fromResource(AVALIABLE_CAN_ICON);
        nearestIcon = BitmapDescriptorFactory.fromResource(NEAREST_CAN_ICON);
        fullIcon = BitmapDescriptorFactory.fromResource(FULL_CAN_ICON);
        faultIcon = BitmapDescriptorFactory.fromResource(FAULT_CAN_ICON);
    }

    /**
     * Only onMapStatusChangeFinish acts, so the centre is read once per drag or zoom, not on every
     * frame.
     */
    private BaiduMap.OnMapStatusChangeListener changeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The centre is pulled out of MapStatus.toString with two regexes; if the text holds
            // "target lat: 34.25\ntarget lng: 108.95\ntarget screen x", the results are 34.25 and
            // 108.95. This depends on that exact text layout, and parseDouble throws if a pattern
            // does not match.
            String _str = mapStatus.toString();
            String _regex = "target lat: (.*)\ntarget lng";
            String _regex2 = "target lng: (.*)\ntarget screen x";
            changeLatitude = Double.parseDouble(Utils.latlng(_regex, _str));
            changeLongitude = Double.parseDouble(Utils.latlng(_regex2, _str));
            LatLng changeLL = new LatLng(changeLatitude, changeLongitude);
            // A finished drag makes the new map centre the route start point, replacing the device
            // position that the location listener last set.
            startNode = PlanNode.withLocation(changeLL);
        } //地图状态改变结束。

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        } //背景地图处于移动或缩放时的地图参数。

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                if (checkLogin()) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    login();
                }
                break;
            case R.id.message_icon:
                if (checkLogin()) {
                    openWebActivity("https://www.app-server.example/cc/appuser/get_activity_notification_list.do", R.string.my_message);
                } else {
                    login();
                }
                break;
            case R.id.home_service:
                if (checkLogin()) {
                    startActivity(this, HomeServiceApplyActivity.class);
                } else {
                    login();
                }
                break;
            case R.id.arrow_back:
                nodeClick(R.id.arrow_back);
                break;
            case R.id.arrow_forward:
                nodeClick(R.id.arrow_forward);
                break;
            case R.id.notify_layout:
                if (checkLogin()) {
                    openWebActivity("https://www.app-server.example/cc/appuser/get_activity_notification_list.do", R.string.my_message);
                } else {
                    login();
                }
                break;
            case R.id.unlock:
                if (checkLogin()) {
                    Intent intent1 = new Intent(this, CaptureActivity.class);
                    // Unlock opens the scanner for a result; the scanned text comes back in
                    // onActivityResult under REQ_CODE_QR_CODE.
                    startActivityForResult(intent1, REQ_CODE_QR_CODE);
                } else {
                    login();
                }
                break;
            case R.id.btn_refresh:
                viewRollback();
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                }
                // Uses the last dragged centre, so refresh shows the cans around where the user is
                // looking rather than where the device is.
                addOverLayout(changeLatitude, changeLongitude);
                break;
            case R.id.btn_locale:
                viewRollback(); // 恢复布局显示
                // Jumps the camera to the last fix; addOverLayout then clears the map and reloads
                // cans around that same point.
                getMyLocation();  //返回我的位置
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                }
                addOverLayout(currentLatitude, currentLongitude);
                break;
            case R.id.iv_customer_service:
                if (!checkLogin()) {
                    login();
                } else {
                    startActivity(this, CustomerServiceActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged in means App holds a user instance; every gated action above relies on this one test.
     */
    private boolean checkLogin() {
        return App.userInstance() != null;
    }

    /**
     * Starts LoginActivity and finishes this screen, so the map activity is not left underneath
     * the login screen.
     */
    private void login() {
        startActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * The shadow is shown at once, but the popup itself appears only when the panel image finishes
     * loading; if it fails, the shadow is hidden again and the update check runs. Closing with the
     * button triggers the update check; tapping the action area opens the message list, or login.
     */
    private void showPanelNotice() {
        shadowView.setVisibility(View.VISIBLE);
        final View rootView = LayoutInflater.from(this).inflate(R.layout.panel_notice, new FrameLayout(this), false);
        final PopupWindow panelPW = new PopupWindow(rootView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        FloatingActionButton fab_close = (FloatingActionButton) rootView.findViewById(R.id.fab_close);
        fab_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelPW.dismiss();
                checkUpdateVersion();
            }
        });
        ImageView panelImage = (ImageView) rootView.findViewById(R.id.panelImageView);
        RelativeLayout rl_action = (RelativeLayout) rootView.findViewById(R.id.rl_action);
        rl_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelPW.dismiss();
                if (checkLogin()) {
                    openWebActivity("https://www.app-server.example/cc/appuser/get_activity_notification_list.do", R.string.my_message);
                } else {
                    login();
                }
            }
        });
        // Uses activityNotification, so getNotifications must assign it before calling this
        // method, which it does.
        ImageLoader.getInstance().displayImage("https://www.app-server.example/cc/image/" + activityNotification.getPanelPic(),
                panelImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // no panel without its picture: the shadow goes and the update check runs
                        shadowView.setVisibility(View.GONE);
                        checkUpdateVersion();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        panelPW.setFocusable(true);
                        // An empty BitmapDrawable background is the usual way to make a
                        // PopupWindow respond to back presses and outside touches on older
                        // platform versions.
                        panelPW.setBackgroundDrawable(new BitmapDrawable());
                        panelPW.setOutsideTouchable(false);
                        panelPW.setTouchable(true);
                        panelPW.setAnimationStyle(R.style.ActionSheetDialogAnimation);
                        // Dismissing by any route hides the shadow, keeping the dimmed overlay in
                        // step with the popup.
                        panelPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (shadowView.getVisibility() == View.VISIBLE) {
                                    shadowView.setVisibility(View.GONE);
                                }
                            }
                        });
                        panelPW.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onLoadingFailed(imageUri, view, null);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (distance_layout.getVisibility() == View.VISIBLE) {
                viewRollback();
            }
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //再按一次退出
                showToastMessage(R.string.again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                // The broadcast reaches this activity's own receiver, which finishes it, and also
                // reaches any other registered component that listens for "logout".
                sendBroadcast(new Intent("logout"));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns from route view to browse view: hides the distance panel, shows the notice bar,
     * removes the route overlay and the step bubble, and animates back to the device position at
     * zoom 18.
     */
    private void viewRollback() {
        distance_layout.setVisibility(View.GONE);
        notify_layout.setVisibility(View.VISIBLE);
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLL).zoom(18);
        mBaiduMap.hideInfoWindow();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Only "logout" finishes the activity; the name and avatar actions are received but change
     * nothing here, as onResume refreshes the header through initData.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("logout".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_QR_CODE && data != null) {
            String result = data.getStringExtra("scan_result");
            byte[] decode;
            try {
                decode = Base64.decode(result.substring(3).getBytes(), Base64.DEFAULT);
            } catch (RuntimeException e) {
                // no text, shorter than the prefix, or not base64: not one of ours
                decode = new byte[0];
            }
            if (decode.length < 4) {
                showToastMessage("无法识别二维码！");
                return;
            }
            String prefix = result.substring(0, 3);
            // 校验二维码末尾4字节的CRC32值
            crc32.reset();
            // The checksum covers every decoded byte except the trailing four that hold the
            // expected value.
            crc32.update(decode, 0, decode.length - 4);
            long val = crc32.getValue();
            // Splits the checksum into bytes, high byte first; for val 0x12345678 the array is
            // 0x12, 0x34, 0x56, 0x78, and these must equal the last four decoded bytes in that
            // order.
            byte[] data1 = new byte[]{(byte) (0xff & (val >> 24)), (byte) (0xff & (val >> 16)),
                    (byte) (0xff & (val >> 8)), (byte) (0xff & val)};
            for (int i = 0; i < data1.length; i++) {
                if (data1[i] != decode[decode.length - 4 + i]) {
                    showToastMessage("无法识别二维码！");
                    return;
                }
            }
            // A checked code is routed by its prefix: "can" opens QRCodeResultActivity with the
            // whole scan text, "bag" starts binding, "dor" only shows an update toast, and any
            // other prefix is reported as unrecognised.
            switch (prefix) {
                case "can":
                    Intent intent = new Intent();
                    intent.setClass(this, QRCodeResultActivity.class);
                    intent.putExtra("code", result);
                    startActivity(intent);
                    break;
                case "bag":
                    requestBindBag(result);
                    break;
                case "dor":
                    showToastMessage("版本过低！请更新到最新版本！");
                    break;
                default:
                    showToastMessage("无法识别二维码");
            }
        }
    }

    /**
     * Shared by every scan and reset before each update, so one result never carries into the
     * next.
     */
    CRC32 crc32;

    /**
     * 请求绑定环保袋
     */
    private void requestBindBag(String result) {
        // The progress dialog is made lazily and cannot be cancelled, so the user waits for the
        // server reply.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("正在识别二维码...").setCancelable(false).create();
        }
        progressDialog.show();
        NetworkRequestUtil.getInstance().bindBag("bind bag", result, new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    String msg = null;
                    // ret 0 shows a success message, ret 6 sends the user to login and finishes
                    // this screen without a dialog, and any other ret shows the server's own msg
                    // text.
                    if (response.getInt("ret") == 0) {
                        msg = "恭喜您成功绑定环保袋！";
                    } else if (6 == response.getInt("ret")) {
                        startActivity(MainActivity.this, LoginActivity.class);
                        finish();
                    } else {
                        msg = response.getString("msg");
                    }
                    if (msg != null) {
                        // The result dialog replaces the progressDialog field, so onDestroy
                        // dismisses whichever of the two dialogs is current.
                        progressDialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                                .setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    System.out.println("出现异常，绑定失败" + ex.getMessage());
                }
            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                anError.printStackTrace();
                System.out.println("访问服务器异常");
                showToastMessage("访问服务器异常");
            }
        });

    }

    /**
     * 将地图移动到我的位置
     */
    public void getMyLocation() {
        // Moves the camera without animation to the last fix held in currentLatitude and
        // currentLongitude; no new fix is requested here.
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(msu);
    }

    /**
     * 以下为百度地图定位功能
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(mCurrentX)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            currentLatitude = bdLocation.getLatitude();
            currentLongitude = bdLocation.getLongitude();
            current_addr.setText(bdLocation.getAddrStr());
            current_addr.setVisibility(View.VISIBLE);
            currentLL = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            LocationManager.getInstance().setCurrentLL(currentLL);
            LocationManager.getInstance().setAddress(bdLocation.getAddrStr());
            startNode = PlanNode.withLocation(currentLL);
            // isFirstLoc is cleared before addOverLayout runs; that method asks for another fix,
            // and that fix must not enter this branch again.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // Seeds the dragged-centre fields so btn_refresh has a real point to use before
                // the user has moved the map.
                changeLatitude = bdLocation.getLatitude();
                changeLongitude = bdLocation.getLongitude();
                addOverLayout(currentLatitude, currentLongitude);
            }
        }
    }

    /**
     * 返回两点间的直接距离
     *
     * @param lon1 (double) 第一点的经度
     * @param lat1 (double) 第一点的纬度
     * @param lon2 (double) 第二点的经度
     * @param lat2 (double) 第二点的纬度
     */
    public double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI) {
            dew = DEF_2PI - dew;
        } else if (dew < -DEF_PI) {
            dew = DEF_2PI + dew;
        }
        // The east-west span shrinks with latitude, using only the first point's latitude; at 60
        // degrees, cos is 0.5, so the same longitude gap counts as half the equator distance.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    /**
     * A linear scan of infos from currentLL; returns -1 for an empty list, and the strict
     * comparison keeps the first can when two are equally close. currentLL must already hold a
     * fix.
     */
    public int getNearestIndex() {
        int minIndex = -1;
        double minDistance = Double.MAX_VALUE;
        double dist;
        TrashCan info;
        int length = infos.size();
        for (int i = 0; i < length; ++i) {
            info = infos.get(i);
            dist = getShortDistance(currentLL.longitude, currentLL.latitude, info.getLongitude(),
                    info.getLatitude());
            if (minDistance > dist) {
                minDistance = dist;
                minIndex = i;
            }
        }
        return minIndex;
    }

    /**
     * 根据经纬度获取附近垃圾桶列表
     *
     * @param _latitude  纬度
     * @param _longitude 经度
     */
    public void getCanList(double _latitude, double _longitude, String TAG) {
        JSONObjectRequestListener listener = new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("getCanList", response.toString());
                try {
                    LatLng latLng = null;
                    OverlayOptions overlayOptions = null;
                    int ret = response.getInt("ret");
                    if (ret == 6) {
                        startActivity(MainActivity.this, LoginActivity.class);
                    } else if (ret == 0) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        List<TrashCan> list = TrashCan.parseToCanList(jsonArray);
                        // infos is refilled before getNearestIndex runs, so minIndex indexes this
                        // same list in the loop below.
                        infos.clear();
                        infos.addAll(list);
                        int minIndex = getNearestIndex();
                        System.out.println("min : " + minIndex);
                        int length = infos.size();
                        for (int i = 0; i < length; ++i) {
                            TrashCan info = infos.get(i);
                            latLng = new LatLng(info.getLatitude(), info.getLongitude());
                            // The nearest can always gets the nearest icon whatever its status;
                            // otherwise status 1 and 3 use the available icon, 2 the fault icon
                            // and 4 the full icon, and a can of any other status gets no marker.
                            if (minIndex == i) {
                                overlayOptions = new MarkerOptions().position(latLng)
                                        .icon(nearestIcon).zIndex(0);
                            } else {
                                switch (info.getCanStatus()) {
                                    case TrashCan.STATUS_NORMAL:
                                        overlayOptions = new MarkerOptions().position(latLng)
                                                .icon(avaliableIcon).zIndex(0);
                                        break;
                                    case TrashCan.STATUS_FAULT:
                                        overlayOptions = new MarkerOptions().position(latLng)
                                                .icon(faultIcon).zIndex(0);
                                        break;
                                    case TrashCan.STATUS_DELETED:
                                        overlayOptions = new MarkerOptions().position(latLng)
                                                .icon(avaliableIcon).zIndex(0);
                                        break;
                                    case TrashCan.STATUS_FULL:
                                        overlayOptions = new MarkerOptions().position(latLng)
                                                .icon(fullIcon).zIndex(0);
                                        break;
                                    default:
                                        continue;
                                }
                            }
                            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                            Bundle bundle = new Bundle();
                            // Each marker carries its TrashCan under the key "info", which the
                            // marker click handler reads back to plan a route.
                            bundle.putSerializable("info", info);
                            if (marker != null) {
                                marker.setExtraInfo(bundle);
                            }
                        }
                        // Moves the camera to latLng as left by the last loop pass, which is the
                        // last can in the list.
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                        mBaiduMap.setMapStatus(u);
                    } else {
                        Toast.makeText(MainActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        };
        Log.i(TAG, "--------" + 1);
        NetworkRequestUtil.getInstance().getNearbyCans(_latitude, _longitude, TAG, listener);
    }

    /**
     * @param _latitude  纬度
     * @param _longitude 经度
     */
    private void addOverLayout(double _latitude, double _longitude) {
        mBaiduMap.clear();
        // Asks for an immediate fix so currentLL is refreshed around the same time the cans are
        // loaded.
        mlocationClient.requestLocation();
        LatLng point = new LatLng(_latitude, _longitude);
        OverlayOptions options = new MarkerOptions().position(point)
                .icon(dragLocationIcon).zIndex(0).period(10).alpha(0.9f);
        mBaiduMap.addOverlay(options);
        getCanList(_latitude, _longitude, "MainActivity");
    }

    private void initMarkerClickEvent() {
        // 对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker == null || marker.getExtraInfo() == null) {
                    return true;
                }
                TrashCan canInfo = (TrashCan) marker.getExtraInfo().get("info");
                if (canInfo == null) {
                    return true;
                }
                // Swaps the notice bar for the distance panel; viewRollback swaps them back.
                notify_layout.setVisibility(View.GONE);
                distance_layout.setVisibility(View.VISIBLE);
                endNode = PlanNode.withLocation(new LatLng(canInfo.getLatitude(), canInfo.getLongitude()));
                drawPlanRoute(endNode);
                return true;
            }
        });
    }

    /**
     * Removes any previous route, recentres on the device position and starts a walking search
     * from currentLL to the given node; the route is drawn later in onGetWalkingRouteResult.
     */
    private void drawPlanRoute(PlanNode endNode) {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLL);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (endNode != null) {
            mSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(PlanNode.withLocation(currentLL)).to(endNode));
        }
    }

    /**
     * 节点浏览
     *
     * @param id 被点击的箭头控件id
     */
    public void nodeClick(int id) {
        WalkingRouteLine.WalkingStep step;
        // Does nothing until a single-line walking result has set routeLine.
        if (routeLine != null && routeLine.getAllStep() != null) {
            switch (id) {
                case R.id.arrow_back:
                    if (nodeIndex > 0) {
                        nodeIndex--;
                    } else {
                        return;
                    }
                    break;
                case R.id.arrow_forward:
                    if (nodeIndex < (routeLine.getAllStep().size() - 1)) {
                        nodeIndex++;
                    } else {
                        return;
                    }
                    break;
            }
            // Only the two arrow ids move nodeIndex; onClick never passes any other id.
            step = routeLine.getAllStep().get(nodeIndex);
            LatLng nodeLocation = step.getEntrance().getLocation();
            String nodeTitle = step.getInstructions();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
            // 在节点位置显示泡泡提示
            popupText = new TextView(this);
            popupText.setBackgroundResource(R.drawable.popup);
            popupText.setTextColor(getResources().getColor(R.color.black));
            popupText.setText(nodeTitle);
            mBaiduMap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
        }
    }

    /**
     * Builds the service popup once; onKeyDown dismisses it. Its four rows send clicks to this
     * activity's onClick, which has no case for their ids, so they reach the default branch.
     */
    public void initServicePopwindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_service, new RelativeLayout(this), false);
        RelativeLayout rl_lock = (RelativeLayout) contentView.findViewById(R.id.rl_door_locked);
        rl_lock.setOnClickListener(this);
        RelativeLayout rl_failure = (RelativeLayout) contentView.findViewById(R.id.rl_failure);
        rl_failure.setOnClickListener(this);
        RelativeLayout rl_report = (RelativeLayout) contentView.findViewById(R.id.rl_report);
        rl_report.setOnClickListener(this);
        RelativeLayout rl_other = (RelativeLayout) contentView.findViewById(R.id.rl_other_problem);
        rl_other.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // Dismissing hides the shared shadow view, the same as the notice panel does.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shadowView.getVisibility() == View.VISIBLE) {
                    shadowView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Acts on the status from UpdateVersionUtil: -1 and 3 show toasts, 2 and 5 show the update
     * dialog at once, 4 first asks for confirmation before showing it, and any other status does
     * nothing.
     */
    private void checkUpdateVersion() {
        UpdateVersionUtil.checkVersion(this, new UpdateVersionUtil.UpdateLister() {
            @Override
            public void onUpdateReturned(int updateStatus, final VersionInfo versionInfo) {
                AlertDialog dialog;
                switch (updateStatus) {
                    case -1:
                        showToastMessage("检测失败，请稍后重试！");
                        break;
                    case 2:
                        UpdateVersionUtil.showDialog(MainActivity.this, versionInfo, 2);
                        break;
                    case 3:
                        showToastMessage("链接超时，请检查网络设置!");
                        break;
                    case 4:
                        // Status 4 shows the update dialog only after the user confirms; cancel
                        // closes the prompt and nothing follows.
                        dialog = new AlertDialog.Builder(MainActivity.this).setTitle("温馨提示").
                                setMessage("当前非wifi网络,下载会消耗手机流量!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        UpdateVersionUtil.showDialog(MainActivity.this, versionInfo, 4);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                        break;
                    case 5:
                        UpdateVersionUtil.showDialog(MainActivity.this, versionInfo, 5);
                        break;
                }
            }
        });
    }

    /**
     * Only walking results are handled, since drawPlanRoute starts only walking searches; the
     * other route types have empty callbacks.
     */
    private class OnGetRoutePlanResultListener implements com.baidu.mapapi.search.route.OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A null result or any error code stops here with a toast, so the branches below see
            // only results without errors.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MainActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                nodeIndex = -1;
                // Several route lines open a chooser dialog and keep the result in nowResultwalk;
                // exactly one line is drawn directly, and zero lines only log.
                if (result.getRouteLines().size() > 1) {
                    nowResultwalk = result;
                    MyTransitDlg myTransitDlg = new MyTransitDlg(MainActivity.this,
                            result.getRouteLines(),
                            RouteLineAdapter.Type.WALKING_ROUTE);
                    myTransitDlg.setOnItemInDlgClickListener(new OnItemInDlgClickListener() {
                    });
                    myTransitDlg.show();
                } else if (result.getRouteLines().size() == 1) {
                    routeLine = result.getRouteLines().get(0);
                    int totalDistance = routeLine.getDistance();
                    // Integer division by 60 drops the remainder, so a duration of 750 shows as
                    // 12.
                    int totalTime = routeLine.getDuration() / 60;
                    tv_distance.setText(Utils.distanceFormatter(totalDistance));
                    tv_time.setText(Utils.timeFormatter(totalTime));
                    Log.d(TAG, "totalDistance------------------" + totalDistance);
                    WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
                    // Stored so viewRollback, drawPlanRoute and the map buttons can remove this
                    // route before drawing anything new.
                    routeOverlay = overlay;
                    overlay.setData(routeLine);
                    overlay.addToMap();
                    overlay.zoomToSpan();
                } else {
                    Log.d("route result", "结果数<0");
                    return;
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * Draws the walking path with transparent start and end markers, so only the line shows; the
     * position marker and the can marker already mark both ends.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.transparent_icon);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.transparent_icon);
        }

    }

    /**
     * An empty callback type passed to MyTransitDlg; implementations have nothing to override.
     */
    interface OnItemInDlgClickListener {


    }

    /**
     * A dialog that lists route lines through RouteLineAdapter when a walking search returns more
     * than one line.
     */
    private class MyTransitDlg extends Dialog {

        private List<? extends RouteLine> mtransitRouteLines;
        private ListView transitRouteList;
        private RouteLineAdapter mTransitAdapter;

        OnItemInDlgClickListener onItemInDlgClickListener;

        /**
         * Theme 0 lets Dialog use its default theme.
         */
        MyTransitDlg(Context context, int theme) {
            super(context, theme);
        }

        MyTransitDlg(Context context, List<? extends RouteLine> transitRouteLines, RouteLineAdapter.Type
                type) {
            this(context, 0);
            mtransitRouteLines = transitRouteLines;
            mTransitAdapter = new RouteLineAdapter(context, mtransitRouteLines, type);
            // requestWindowFeature must run before any content is set, which onCreate does later
            // when the dialog is first shown.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transit_dialog);
            transitRouteList = (ListView) findViewById(R.id.transitList);
            transitRouteList.setAdapter(mTransitAdapter);
            transitRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }

        /**
         * Only stores the listener; nothing in this dialog calls it.
         */
        void setOnItemInDlgClickListener(OnItemInDlgClickListener itemListener) {
            onItemInDlgClickListener = itemListener;
        }

    }
}
