// Stand-in for the Baidu location client: fixes, on the main thread, come from the system property
// "smartcan.location" = "lat,lng[,address]" read when a fix is due; without it no fix is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts fixes to the main thread once on start and then every scanSpan ms until stop, building
 * each from a system property rather than locating the device as the Baidu SDK does.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private int scanSpan;
    private boolean started;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (scanSpan > 0) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Sets the position later fixes report (address may be null). */
    public static void setPosition(double latitude, double longitude, String address) {
        System.setProperty("smartcan.location", latitude + "," + longitude + (address == null ? "" : "," + address));
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        if (started) {
            handler.post(this::deliver);
        }
    }

    private void deliver() {
        String position = System.getProperty("smartcan.location");
        if (position == null || position.trim().isEmpty()) {
            return;
        }
        String[] p = position.split(",", 3);
        BDLocation location = new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
                p.length > 2 ? p[2] : null);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
