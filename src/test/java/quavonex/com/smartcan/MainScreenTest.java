/*
 * Drives MainActivity under Robolectric against the app's server, checking the map's can markers
 * and walking routes, the notice panel and update download, scanned codes and the drawer's menus.
 * Each test calls start, which signs a user up once per test instance, fixes the location and
 * builds the screen, then waits until the cans have arrived over the network. Small helpers read
 * the map's overlays, views, toasts, dialogs and started intents. code and frame build scanned
 * texts and camera frames, so the scan path can run from the preview callback or from a
 * handed-back result.
 */
package quavonex.com.smartcan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.CRC32;

import quavonex.com.smartcan.activity.*;
import quavonex.com.smartcan.dbbean.TrashCan;
import quavonex.com.smartcan.zxing.activity.CaptureActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quavonex.com.smartcan.AppTestSupport.waitFor;

/** The main screen's map, route, notice and update, QR scan and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * ADDR is the address the faked location fix reports and the screen must show; PAGE is the
     * base of the web pages the menus open.
     */
    private static final String ADDR = "浙江省杭州市西湖区", PAGE = "https://www.app-server.example/cc/appuser/";
    /**
     * NEAR is written the way numbers() prints a sorted set, so comparisons ignore marker order.
     */
    private static final String NOTICE = "垃圾分类积分翻倍活动开始啦", NEAR = "[SC0001, SC0002, SC0003, SC0004, SC0005]";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BaiduMap map;
    /**
     * Set on the first logged-in start and kept, so a second start in the same test reuses that
     * user.
     */
    private String phone;

    /**
     * The location must be set before the activity is built so its first fix comes from LAT/LNG.
     * Returns only once at least one can marker is on the map, and fails after waitFor's 20-second
     * limit.
     */
    private void start(boolean loggedIn) throws Exception {
        AppTestSupport.waitForServer();
        if (loggedIn && phone == null) {
            phone = AppTestSupport.signUpAndLogIn("main123");
        }
        AppTestSupport.grantPermissions();
        LocationClient.setPosition(AppTestSupport.LAT, AppTestSupport.LNG, ADDR);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        map = ((MapView) main.findViewById(R.id.id_bMapView)).getMap();
        waitFor("the cans", () -> !cans().isEmpty());
    }

    /**
     * Can markers are told apart by their extra-info bundle; route polylines and markers without
     * one are skipped.
     */
    private List<Marker> cans() {
        List<Marker> cans = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
                cans.add((Marker) o);
            }
        }
        return cans;
    }

    /**
     * A TreeSet sorts the numbers and drops duplicates, so markers SC0002 and SC0001 print as
     * "[SC0001, SC0002]".
     */
    private String numbers() {
        TreeSet<String> numbers = new TreeSet<>();
        cans().forEach(m -> numbers.add(((TrashCan) m.getExtraInfo().get("info")).getCanNumber()));
        return numbers.toString();
    }

    /**
     * Fails the test with NoSuchElementException when no marker has that number.
     */
    private Marker can(String number) {
        return cans().stream().filter(m -> ((TrashCan) m.getExtraInfo().get("info")).getCanNumber().equals(number)).findFirst().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(main, id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean shown(int id) {
        return shown(main, id);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** A scanned text as the server makes it: prefix + base64(bytes + CRC32 big-endian), the last byte changed when bad. */
    private static String code(String prefix, String body, boolean bad) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(b);
        // ByteBuffer writes the int big-endian, and adding 1 makes the checksum disagree with the
        // body. For "SC0001" the buffer is 6 + 4 = 10 bytes, which Base64 turns into 16 characters
        // after the prefix.
        ByteBuffer buf = ByteBuffer.allocate(b.length + 4).put(b).putInt((int) crc.getValue() + (bad ? 1 : 0));
        return prefix + Base64.getEncoder().encodeToString(buf.array());
    }

    /** A 640x480 NV21 preview frame showing the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        int w = 640, h = 480;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full luminance plane plus a half-size interleaved chroma plane: 640 × 480 ×
        // 3 / 2 = 460800 bytes. Filling with 128 leaves the chroma neutral.
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            // Offsets 170 and 90 centre the 300-pixel code, as (640 − 300) / 2 and (480 − 300) /
            // 2. Dark modules become 0 and everything else, margin included, becomes 255.
            int x = i % w - 170, y = i / w - 90;
            f[i] = (byte) (x >= 0 && y >= 0 && x < 300 && y < 300 && qr.get(x, y) ? 0 : 255);
        }
        return f;
    }

    /** Taps unlock and hands MainActivity the scanner's answer. */
    private void scanned(int resultCode, Intent data) {
        // Going through the unlock button yields the very intent MainActivity started, so
        // receiveResult delivers the answer to that request.
        click(R.id.unlock);
        Intent scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, resultCode, data);
    }

    private void scanned(String text) {
        scanned(Activity.RESULT_OK, new Intent().putExtra("scan_result", text));
    }

    /**
     * A successful open and a refused open both show failedLayout, so waiting for it covers the
     * server round trip.
     */
    private QRCodeResultActivity opened(Intent intent) {
        assertEquals(QRCodeResultActivity.class.getName(), intent.getComponent().getClassName());
        QRCodeResultActivity r = Robolectric.buildActivity(QRCodeResultActivity.class, intent).setup().get();
        waitFor("the open result", () -> shown(r, R.id.failedLayout));
        return r;
    }

    /** Waits for a showing dialog with that title (or message) and returns it. */
    private static AlertDialog dialog(String text) {
        waitFor(text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog is checked; an older dialog that is still showing does not
            // count.
            return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(message(d)));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Null when no popup has been shown.
     */
    private static PopupWindow panel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Builds the web screen the intent opens; returns its title and the url its WebView loads. */
    private static String web(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity w = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Title and url are joined by a space, so one assertEquals checks both.
        return text(w, R.id.tv_title) + " " + shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started() {
        // Takes the intent off Robolectric's queue, so each call sees the next one; null when
        // nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private String next() {
        return started().getComponent().getClassName();
    }

    private void back() {
        // Only a key-down is sent; idle then runs whatever the handler posted, such as the toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFixShowsTheAddressAndTheNearbyCansWithTheNearestMarked() throws Exception {
        start(true);
        assertEquals(ADDR, main.current_addr.getText().toString());
        assertTrue(main.current_addr.isShown());
        assertEquals(NEAR, numbers());
        Marker nearest = can("SC0001");
        // Only the nearest can carries icon_can; the loop checks that every other marker holds a
        // different icon object.
        assertEquals(R.mipmap.icon_can, nearest.getIcon().getResourceId());
        for (Marker m : cans()) {
            assertTrue(m == nearest || m.getIcon() != nearest.getIcon());
        }
    }

    @Test
    public void refreshLoadsTheCansAroundTheDraggedCentreAndLocateReturns() throws Exception {
        start(true);
        // Moves the map centre away from the fix, so refresh must load only the cans near the new
        // centre.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.2900, 120.1700)));
        click(R.id.btn_refresh);
        waitFor("the cans there", () -> numbers().equals("[SC0006]"));
        map.performMarkerClick(can("SC0006"));
        waitFor("the route", () -> !text(R.id.foot_distance).isEmpty());
        assertEquals("2.3公里", text(R.id.foot_distance));
        assertEquals("31分钟", text(R.id.foot_time));
        // Locate returns to the fix, reloads the nearby cans and clears both the route and its
        // distance panel.
        click(R.id.btn_locale);
        waitFor("the cans here", () -> numbers().equals(NEAR));
        assertFalse(shown(R.id.distance_layout));
        assertTrue(map.getOverlays().stream().noneMatch(o -> o instanceof Polyline));
    }

    @Test
    public void tappingACanShowsTheWalkingRouteAndTheArrowsShowItsStep() throws Exception {
        start(true);
        map.performMarkerClick(can("SC0001"));
        // Tapping a can swaps the notice bar for the distance panel at once, before the route
        // answer arrives.
        assertFalse(shown(R.id.notify_layout));
        assertTrue(shown(R.id.distance_layout));
        waitFor("the route", () -> !text(R.id.foot_distance).isEmpty());
        assertEquals("132米", text(R.id.foot_distance));
        assertEquals("1分钟", text(R.id.foot_time));
        // The first forward press shows the route's opening step at the start point, which lies on
        // the fix's latitude.
        click(R.id.arrow_forward);
        InfoWindow step = map.getInfoWindow();
        assertEquals("步行132米到达终点", ((TextView) step.getView()).getText().toString());
        assertEquals(AppTestSupport.LAT, step.getPosition().latitude, 1e-9);
    }

    @Test
    public void routeRulesAndBackTwiceLeaves() throws Exception {
        start(true);
        // With no route yet, the arrows do nothing.
        click(R.id.arrow_forward);
        assertNull(map.getInfoWindow());
        // Overlay 0 is a marker that leads to no route.
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        assertFalse(shown(R.id.distance_layout));
        map.performMarkerClick(can("SC0001"));
        waitFor("the route", () -> text(R.id.foot_distance).equals("132米"));
        map.performMarkerClick(can("SC0004"));
        waitFor("the new route", () -> text(R.id.foot_distance).equals("443米"));
        // Picking another can replaces the old route rather than adding a second polyline.
        assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Polyline).count());
        click(R.id.arrow_forward);
        InfoWindow step = map.getInfoWindow();
        click(R.id.arrow_forward);
        click(R.id.arrow_back);
        // Forward, forward, then back lands on the same InfoWindow object as the first step.
        assertTrue(step == map.getInfoWindow());
        // The first back press only clears the route and asks for a second press; the main screen
        // stays open.
        back();
        assertFalse(shown(R.id.distance_layout));
        assertTrue(shown(R.id.notify_layout));
        assertNull(map.getInfoWindow());
        assertTrue(map.getOverlays().stream().noneMatch(o -> o instanceof Polyline));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // After 2.1 s the next press is treated as a first press again and does not finish the
        // screen; the press right after it does.
        Thread.sleep(2100);
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewNoticeFillsTheBarAndThePanelAndClosingItOffersTheUpdate() throws Exception {
        // The update's install step goes through FileProvider, whose roots are still cached from
        // earlier tests.
        AppTestSupport.forgetFileProviderRoots();
        start(true);
        waitFor("the notice panel", () -> panel() != null && panel().isShowing());
        assertEquals(NOTICE, text(R.id.event_notice));
        assertTrue(shown(R.id.notify_layout));
        assertTrue(shown(R.id.shadow));
        panel().getContentView().findViewById(R.id.fab_close).performClick();
        assertFalse(panel().isShowing());
        assertFalse(shown(R.id.shadow));
        // Closing the panel leads to the update check. The test's default connectivity is not
        // Wi-Fi, so a data-use warning comes first.
        AlertDialog mobile = dialog("温馨提示");
        assertEquals("当前非wifi网络,下载会消耗手机流量!", message(mobile));
        mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog update = dialog("发现新版本 1.1");
        assertEquals("1. 新增上门回收服务\n2. 修复已知问题", message(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download lands as smartcan.apk in the app's external Downloads folder before the
        // install intent is started.
        File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "smartcan.apk");
        waitFor("the install", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aPanelPictureThatCannotLoadStillLeadsToTheUpdateCheck() throws Exception {
        // With network downloads refused the panel's picture cannot load, so no popup or shadow
        // appears, yet the update check still follows.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        try {
            start(true);
            dialog("温馨提示");
            assertFalse(shown(R.id.shadow));
            assertNull(panel());
        } finally {
            // Restores downloads on the shared ImageLoader instance so later tests are not
            // affected.
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }
    }

    @Test
    public void thePanelOpensTheMessagesAndASeenNoticeGoesStraightToTheCheck() throws Exception {
        start(true);
        waitFor("the notice panel", () -> panel() != null && panel().isShowing());
        panel().getContentView().findViewById(R.id.rl_action).performClick();
        assertEquals("我的消息 " + PAGE + "get_activity_notification_list.do", web(started()));
        // Tears the first screen down and switches to Wi-Fi before building a second one with the
        // same user.
        controller.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PopupWindow first = panel();
        start(true);
        assertEquals(NOTICE, text(R.id.event_notice));
        AlertDialog update = dialog("发现新版本 1.1");
        // The notice was seen already, so no new popup appears and panel() still returns the first
        // one. On Wi-Fi the update dialog comes without the warning.
        assertTrue(panel() == first);
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
    }

    @Test
    public void scanningACanCodeOpensTheCan() throws Exception {
        start(true);
        click(R.id.unlock);
        Intent scan = started();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // camera is private; reflection reaches it so the shadow camera can deliver a frame
        // through the real onPreviewFrame.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(capture)).invokePreviewCallback(frame(code("can", "SC0001", false)));
        assertTrue(capture.isFinishing());
        // Forwards what CaptureActivity set as its result, as the system would on return.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        QRCodeResultActivity result = opened(started());
        assertEquals("开箱成功", text(result, R.id.failedResultInfo));
        assertEquals("投放完成", text(result, R.id.scanCode));
        result.findViewById(R.id.scanCode).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aRefusedCanShowsTheServersMsgAndCanBeReportedOrScannedAgain() throws Exception {
        start(true);
        // The server refuses SC9999; its message appears on the result screen and again as the
        // report's toast.
        scanned(code("can", "SC9999", false));
        QRCodeResultActivity result = opened(started());
        assertEquals("开箱失败", text(result, R.id.failedResultInfo));
        assertEquals("说明：无法识别的垃圾桶二维码", text(result, R.id.failedResultDescription));
        result.findViewById(R.id.reportFaultBtn).performClick();
        waitFor("the report's answer", () -> "无法识别的垃圾桶二维码".equals(toast()));
        // Scanning again from the result screen reuses that screen: the new code's answer updates
        // it in place.
        result.findViewById(R.id.scanCode).performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), again.getComponent().getClassName());
        shadowOf(result).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("scan_result", code("can", "SC0005", false)));
        waitFor("the can opened", () -> text(result, R.id.failedResultInfo).equals("开箱成功"));
        // After a successful open the same button submits a report and closes the screen.
        result.findViewById(R.id.reportFaultBtn).performClick();
        waitFor("the report", result::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void aBagCodeBindsTheBagAndOtherCodesShowTheirToasts() throws Exception {
        start(true);
        Intent scan = new Intent(main, CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The back label finishes CaptureActivity without setting a result, so it stays
        // RESULT_CANCELED and MainActivity starts nothing.
        capture.findViewById(R.id.tv_back).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        scanned(Activity.RESULT_CANCELED, shadowOf(capture).getResultIntent());
        assertNull(started());
        // newPhone gives a fresh suffix, so the bag id is unused and the first binding succeeds;
        // the second scan of it is refused.
        String bag = code("bag", "BAG" + AppTestSupport.newPhone(), false);
        scanned(bag);
        assertEquals("提示", shadowOf(dialog("恭喜您成功绑定环保袋！")).getTitle());
        scanned(bag);
        dialog("该环保袋已被绑定");
        // A bad checksum, an unknown prefix, the dor prefix and text in no code layout each end in
        // a toast and start no screen.
        scanned(code("can", "SC0001", true));
        assertEquals("无法识别二维码！", toast());
        scanned(code("abc", "SC0001", false));
        assertEquals("无法识别二维码", toast());
        scanned(code("dor", "SC0001", false));
        assertEquals("版本过低！请更新到最新版本！", toast());
        scanned("hello");
        assertEquals("无法识别二维码！", toast());
        assertNull(started());
    }

    @Test
    public void theDrawerShowsTheUserAndOpensTheMall() throws Exception {
        start(true);
        click(R.id.menu_icon);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation; computeScroll plus 16 ms of looper time per poll
        // moves it along until it is open.
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The default nickname ends in the phone's last four digits: for an 11-digit phone such as
        // 13900001234, substring(7) gives "1234".
        assertEquals("用户" + phone.substring(7), text(R.id.nickname));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mall, 0);
        assertEquals("积分商城 https://www.app-server.example/cc/appmall/mall_home.do", web(started()));
    }

    @Test
    public void theMenusOpenTheirScreens() throws Exception {
        start(true);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_user_center, 0);
        assertEquals(UserCenterActivity.class.getName(), next());
        // Only the history page gets the session cookie; the tips page must load without one.
        CookieManager cookies = CookieManager.getInstance();
        nav.getMenu().performIdentifierAction(R.id.nav_protection_tips, 0);
        assertEquals("环保小贴士 " + PAGE + "protection_tips.do", web(started()));
        assertNull(cookies.getCookie(PAGE + "protection_tips.do"));
        nav.getMenu().performIdentifierAction(R.id.nav_protection_history, 0);
        assertEquals("环保记录 " + PAGE + "protection_history.do", web(started()));
        assertTrue(cookies.getCookie(PAGE + "protection_history.do").contains("SESSIONID="));
        nav.getMenu().performIdentifierAction(R.id.nav_system_message, 0);
        assertEquals("系统消息 " + PAGE + "get_activity_notification_list.do", web(started()));
        // The toolbar message icon opens the same notification list under another title.
        click(R.id.message_icon);
        assertEquals("我的消息 " + PAGE + "get_activity_notification_list.do", web(started()));
        nav.getMenu().performIdentifierAction(R.id.nav_custom_service, 0);
        assertEquals(CustomerServiceActivity.class.getName(), next());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(ShareActivity.class.getName(), next());
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingsActivity.class.getName(), next());
        nav.getHeaderView(0).findViewById(R.id.headImageView).performClick();
        assertEquals(UserProfileActivity.class.getName(), next());
        click(R.id.iv_customer_service);
        assertEquals(CustomerServiceActivity.class.getName(), next());
        click(R.id.home_service);
        assertEquals(HomeServiceApplyActivity.class.getName(), next());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() throws Exception {
        // Each action gets a fresh logged-out screen, since the action before finishes the
        // previous one.
        int[] actions = {R.id.menu_icon, R.id.unlock, R.id.nav_mall};
        for (int id : actions) {
            start(false);
            assertEquals("未登录", text(R.id.nickname));
            if (id == R.id.nav_mall) {
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
            } else {
                click(id);
            }
            // Each guarded action sends a logged-out user to LoginActivity and finishes the main
            // screen.
            assertEquals(LoginActivity.class.getName(), next());
            assertTrue(main.isFinishing());
        }
    }
}
