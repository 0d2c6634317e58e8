/*
 * Models one trash can as a LiteOrm table row keyed by canId, holding its village, driver, number,
 * map position, status and a related can id. It implements Serializable so instances can go
 * through Java serialization. parseToCanList turns a JSON array into a list of these, using the
 * same constants as JSON keys that name the columns, so renaming a constant changes both the
 * schema and the JSON the parser expects.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashCan implements Serializable {
    public static final String CAN_ID = "canId";
    public static final String VILLAGE_ID = "villageId";
    public static final String DRIVER_ID = "driverId";
    public static final String CAN_NUMBER = "canNumber";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String CAN_STATUS = "canStatus";
    public static final String RELATED_CAN_ID = "relatedCanId";
    /**
     * 状态正常
     */
    public static final int STATUS_NORMAL = 1;
    /**
     * 垃圾桶处于故障状态
     */
    public static final int STATUS_FAULT = 2;
    /**
     * 垃圾桶被删除
     */
    public static final int STATUS_DELETED = 3;
    /**
     * 垃圾桶装满，处于等待抓取状态
     */
    public static final int STATUS_FULL = 4;
    /**
     * 垃圾桶处于未连接状态
     */
    public static final int STATUS_NOT_CONNECTED = 5;
    /**
     * 垃圾桶处于已连接状态
     */
    public static final int STATUS_CONNECTED = 6;

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(CAN_ID)
    private int canId;

    @Column(VILLAGE_ID)
    private int villageId;

    @Column(DRIVER_ID)
    private int driverId;

    @Column(CAN_NUMBER)
    private String canNumber;

    /**
     * Longitude and latitude are separate doubles with no range check.
     */
    @Column(LONGITUDE)
    private double longitude;

    @Column(LATITUDE)
    private double latitude;

    /**
     * Holds one of the codes 1 to 6, which mix lifecycle (normal, fault, deleted, full) and
     * connection state (not connected, connected) in a single int, so a can carries only one of
     * them at a time.
     */
    @Column(CAN_STATUS)
    private int canStatus;

    /**
     * Id of another can linked to this one; as a plain int it reads 0 on a new instance until set.
     */
    @Column(RELATED_CAN_ID)
    private int relatedCanId;

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getCanId() {
        return canId;
    }

    public void setCanId(int canId) {
        this.canId = canId;
    }

    public int getVillageId() {
        return villageId;
    }

    public void setVillageId(int villageId) {
        this.villageId = villageId;
    }

    public String getCanNumber() {
        return canNumber;
    }

    public void setCanNumber(String canNumber) {
        this.canNumber = canNumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getCanStatus() {
        return canStatus;
    }

    public void setCanStatus(int canStatus) {
        this.canStatus = canStatus;
    }

    public int getRelatedCanId() {
        return relatedCanId;
    }

    public void setRelatedCanId(int relatedCanId) {
        this.relatedCanId = relatedCanId;
    }

    @Override
    public String toString() {
        String str = "TrashCan{";
        str += "canId=" + canId;
        str += ", villageId=" + villageId;
        str += ", driverId=" + driverId;
        str += ", canNumber=\'" + canNumber + '\'';
        str += ", longitude=" + longitude;
        str += ", latitude=" + latitude;
        str += ", canStatus=" + canStatus;
        str += ", relatedCanId=" + relatedCanId;
        str += '}';
        return str;
    }

    /**
     * Builds one TrashCan per element, keeping the array order, and an empty array yields an empty
     * list. Every element must carry all eight keys with readable values, since each get call
     * throws JSONException on a missing key and that exception leaves the method, dropping the
     * cans built so far. For example, an array of two complete objects returns two cans whose
     * fields match those objects in order.
     */
    public static List<TrashCan> parseToCanList(JSONArray jsonArray) throws JSONException {
        List<TrashCan> canList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TrashCan info = new TrashCan();
            JSONObject object = jsonArray.getJSONObject(i);
            info.setCanId(object.getInt(CAN_ID));
            info.setDriverId(object.getInt(DRIVER_ID));
            info.setVillageId(object.getInt(VILLAGE_ID));
            info.setCanStatus(object.getInt(CAN_STATUS));
            info.setLatitude(object.getDouble(LATITUDE));
            info.setLongitude(object.getDouble(LONGITUDE));
            info.setCanNumber(object.getString(CAN_NUMBER));
            info.setRelatedCanId(object.getInt(RELATED_CAN_ID));
            canList.add(info);
        }
        return canList;
    }
}
