/*
 * Holds one can's record as a serializable value object, with coordinates, ids, status and number
 * plus three display-only fields for image, distance and time. The static parseToCanList turns a
 * JSON array from elsewhere into a list of these. It fills only the eight keyed fields and leaves
 * the display fields at their defaults, so callers must set those themselves afterwards.
 */
package quavonex.com.smartcan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanInfo implements Serializable{//can相关信息表
	/**
	 * Fixed so that Java serialization of instances stays compatible; changing it makes older
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -758459502806858414L;
	private String canId;// canId
    private String driverId;// 负责的司机id
    private String villageId;//can所在位置的规划district的id
    private String canStatus;// 状态
    private String canNumber;// 编号
    private String relatedCanId;//关联can的id
    /**
     * Both coordinates are primitive doubles, so an unset instance reads 0.0, not null.
     */
    private double latitude;//纬度、经度
    private double longitude;
	/**
	 * Not filled by parseToCanList, so it stays 0 until a setter runs.
	 */
	private int imgId;//图片资源id
	/**
	 * Held as text rather than a number, and null after parsing until set.
	 */
	private String distance;//距离
	private String time;//预计到达时间

    public String getCanId() {
        return canId;
    }

    public void setCanId(String canId) {
        this.canId = canId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getCanStatus() {
        return canStatus;
    }

    public void setCanStatus(String canStatus) {
        this.canStatus = canStatus;
    }

    public String getCanNumber() {
        return canNumber;
    }

    public void setCanNumber(String canNumber) {
        this.canNumber = canNumber;
    }

    public String getRelatedCanId() {
        return relatedCanId;
    }

    public void setRelatedCanId(String relatedCanId) {
        this.relatedCanId = relatedCanId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}



	/**
	 * Builds one CanInfo per array element in index order, reading every key with the strict
	 * org.json getters. A missing key, or a latitude that is not numeric, throws JSONException out
	 * of the loop, so one bad element loses the whole list rather than skipping it. An empty array
	 * gives an empty list. For example, an array of three objects where the second lacks
	 * "driverId" returns nothing and throws.
	 */
	public static List<CanInfo> parseToCanList(JSONArray jsonArray) throws JSONException {
		List<CanInfo> canList = new ArrayList<>();
		for (int i=0; i<jsonArray.length(); i++){
			CanInfo canInfo = new CanInfo();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			canInfo.setCanId(jsonObject.getString("canId"));
			canInfo.setDriverId(jsonObject.getString("driverId"));
			canInfo.setVillageId(jsonObject.getString("villageId"));
			canInfo.setCanStatus(jsonObject.getString("canStatus"));
			canInfo.setLatitude(jsonObject.getDouble("latitude"));
			canInfo.setLongitude(jsonObject.getDouble("longitude"));
			canInfo.setCanNumber(jsonObject.getString("canNumber"));
			canInfo.setRelatedCanId(jsonObject.getString("relatedCanId"));
			canList.add(canInfo);
		}
		return canList;
	}
}
