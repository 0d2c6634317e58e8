package quavonex.com.smartcan.util;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds the latest device position and address from the map screen.
 */
public class LocationManager {
    private static final LocationManager instance = new LocationManager();
    private LatLng currentLL;
    private String address;

    public static LocationManager getInstance() {
        return instance;
    }

    public void setCurrentLL(LatLng currentLL) {
        this.currentLL = currentLL;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
