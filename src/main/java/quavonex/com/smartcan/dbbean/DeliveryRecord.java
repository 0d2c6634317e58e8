/*
 * Carries one trash deposit record: the depositing User, the TrashCan used, the deposit time and
 * weight, a record number, a status, a description and points. Unlike the other beans it has no
 * ORM annotations, so it is a plain holder and its string constants are not tied to any column
 * here. Accessors read and write fields with no checks, and toString nests the full text of the
 * linked user and can.
 */
package quavonex.com.smartcan.dbbean;

public class DeliveryRecord {
    public static final String PUT_RECORD_NUMBER = "putRecordNumber";
    /**
     * Codes for the status field: 1 delivered, 2 finished, 3 deleted. status is a plain int, so
     * nothing stops other values from being set.
     */
    public static final int STATUS_DELIVERIED = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_DELETED = 3;
    /**
     * 投递时间
     */
    public static final String PUT_TIME = "putTime";
    /**
     * 投递的垃圾重量
     */
    public static final String PUT_WEIGHT = "putWeight";
    public static final String STATUS = "status";
    public static final String DESCRIPTION = "description";
    public static final String TOTAL_POINTS = "totalPoints";
    public static final String TRASH_PUT_RECORD_ID = "trashPutRecordId";
    public static final String APP_USER_ID = "appUserId";
    public static final String CAN_ID = "canId";

    private int trashPutRecord;

    private User appUser;

    private TrashCan can;

    /**
     * Kept as the long it is given; this class applies no unit or time zone conversion.
     */
    private long putTime;

    /**
     * Weight of the deposited trash as a double, with no rounding or unit conversion here.
     */
    private double putWeight;

    private String putRecordNumber;

    private int status;

    private String description;

    private int totalPoints;

    public long getPutTime() {
        return putTime;
    }

    public void setPutTime(long putTime) {
        this.putTime = putTime;
    }

    public int getTrashPutRecord() {
        return trashPutRecord;
    }

    public void setTrashPutRecord(int trashPutRecord) {
        this.trashPutRecord = trashPutRecord;
    }

    public User getAppUser() {
        return appUser;
    }

    public void setAppUser(User appUser) {
        this.appUser = appUser;
    }

    public TrashCan getCan() {
        return can;
    }

    public void setCan(TrashCan can) {
        this.can = can;
    }

    public double getPutWeight() {
        return putWeight;
    }

    public void setPutWeight(double putWeight) {
        this.putWeight = putWeight;
    }

    public String getPutRecordNumber() {
        return putRecordNumber;
    }

    public void setPutRecordNumber(String putRecordNumber) {
        this.putRecordNumber = putRecordNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    @Override
    public String toString() {
        String str = "DeliveryRecord{";
        str += "trashPutRecord=" + trashPutRecord;
        // Appends the linked objects' own toString, so a set user expands into the full User{...}
        // text and an unset one prints as null; the can is handled the same way.
        str += ", appUser=" + appUser;
        str += ", can=" + can;
        str += ", putTime=" + putTime;
        str += ", putWeight=" + putWeight;
        str += ", putRecordNumber=\'" + putRecordNumber + '\'';
        str += ", status=" + status;
        str += ", description=\'" + description + '\'';
        str += ", totalPoints=" + totalPoints;
        str += '}';
        return str;
    }
}
