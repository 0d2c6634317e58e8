/*
 * Runs the app's start path end to end and prints what MainActivity shows. It signs up and logs in
 * a user, grants permissions and fixes the reported location, then lets the splash finish and
 * opens Main from the intent the splash started. It waits until the map has overlays and prints
 * the nickname, address, notice and the position of each marker overlay.
 */
package quavonex.com.smartcan;

import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quavonex.com.smartcan.activity.MainActivity;
import quavonex.com.smartcan.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): does the host's part, as Android and a user would, and prints what MainActivity shows.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Leaves a logged-in account behind for the splash to log in with on its own.
        String phone = AppTestSupport.signUpAndLogIn("start123");
        AppTestSupport.grantPermissions();
        // The location fed to Main, so the address it prints comes from this call.
        LocationClient.setPosition(AppTestSupport.LAT, AppTestSupport.LNG, "浙江省杭州市西湖区");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor("the splash time", splash::isFinishing);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity activity = main.get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.id_bMapView)).getMap();
        // Polls because the markers arrive from an asynchronous request after Main is set up.
        AppTestSupport.waitFor("the cans", () -> !map.getOverlays().isEmpty());
        System.out.println("logged in as " + phone + ": " + ((TextView) activity.findViewById(R.id.nickname)).getText());
        System.out.println("address: " + activity.current_addr.getText());
        System.out.println("notice: " + ((TextView) activity.findViewById(R.id.event_notice)).getText());
        // Only Marker overlays are printed; any other overlay kind is skipped.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                System.out.println("can marker at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
            }
        }
    }
}
