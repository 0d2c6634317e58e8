package quavonex.com.smartcan;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.UserInformation;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the stand-in server's answers, and a user signed up and logged in through the app's own requests. */
public final class AppTestSupport {
    /** Near the stand-in server's seeded cans. */
    public static final double LAT = 30.2741, LNG = 120.1551;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 10000000));

    private AppTestSupport() {
    }

    /** Lets the main looper run, 50 ms of its clock at a time, until the condition holds (answers come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForServer() throws Exception {
        int port = Integer.parseInt(System.getProperty("server.port"));
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Assert.assertTrue("the stand-in server is not up", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    /** FileProvider caches its roots statically, and each Robolectric test has other folders: forget the previous test's. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Each receiver the app's screens have registered is closed to other apps' broadcasts. */
    public static void assertReceiversTakeOnlyTheAppsBroadcasts() {
        int seen = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith("quavonex.")) {
                Assert.assertEquals(w.broadcastReceiver.getClass().getName(), Context.RECEIVER_NOT_EXPORTED,
                        w.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
                seen++;
            }
        }
        Assert.assertTrue(seen > 0);
    }

    /** The server's answer to a request the test makes through NetworkRequestUtil. */
    public static JSONObject answer(java.util.function.Consumer<JSONObjectRequestListener> request) {
        AtomicReference<Object> got = new AtomicReference<>();
        request.accept(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                got.set(response);
            }

            @Override
            public void onError(ANError anError) {
                got.set(anError);
            }
        });
        waitFor("the server's answer", () -> got.get() != null);
        if (got.get() instanceof ANError) {
            throw new AssertionError((ANError) got.get());
        }
        return (JSONObject) got.get();
    }

    /** Signs up a new phone user and logs in as the app does after LoginActivity's login; returns the phone. */
    public static String signUpAndLogIn(String password) throws Exception {
        waitForServer();
        String phone = newPhone();
        Assert.assertEquals(0, answer(l -> NetworkRequestUtil.getInstance().phoneSignUp(phone, password, "", "t", l)).getInt("ret"));
        JSONObject login = answer(l -> NetworkRequestUtil.getInstance().phoneLogin(phone, password, "t", l));
        Assert.assertEquals(0, login.getInt("ret"));
        App.initUserInfo(login.getJSONObject("result"));
        UserInformation.putPhoneLogin(true, App.getInstance());
        UserInformation.putPhoneNumber(phone, App.getInstance());
        UserInformation.putPassword(password, App.getInstance());
        return phone;
    }
}
