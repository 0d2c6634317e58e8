/*
 * Cached record of one home-service request as the server reports it, holding type, description,
 * weight, images, contact details, times, status, points, driver and note. There are no setters:
 * Utils.setValues fills each field by matching its column name to a JSON key. The primary key is
 * taken from that data, not generated by the database, so an applyId repeated across records
 * refers to the same row.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class HomeServiceApply {
    public static final String APPLY_ID = "applyId";
    public static final String TRASH_TYPE = "trashType";
    public static final String DESCRIPTION = "description";
    public static final String WEIGHT = "weight";
    public static final String IMAGES = "images";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_PHONE = "contactPhone";
    public static final String CONTACT_ADDRESS = "contactAddress";
    public static final String SERVE_TIME = "serveTime";
    public static final String CREATE_TIME = "createTime";
    public static final String STATUS = "status";
    public static final String POINTS = "points";
    public static final String DRIVER_NAME = "driverName";
    public static final String DRIVER_PHONE = "driverPhone";
    public static final String NOTE = "note";

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(APPLY_ID)
    private int applyId;

    @Column(TRASH_TYPE)
    private int trashType;

    @Column(DESCRIPTION)
    private String description;

    /**
     * Stored as text, so a numeric weight in the JSON is kept in its string form.
     */
    @Column(WEIGHT)
    private String weight;

    @Column(IMAGES)
    private String images;

    @Column(CONTACT_NAME)
    private String contactName;

    @Column(CONTACT_PHONE)
    private String contactPhone;

    @Column(CONTACT_ADDRESS)
    private String contactAddress;

    /**
     * The long fields are read with getLong, so values beyond int range are kept intact.
     */
    @Column(SERVE_TIME)
    private long serveTime;

    @Column(CREATE_TIME)
    private long createTime;

    @Column(STATUS)
    private int status;

    @Column(POINTS)
    private int points;

    @Column(DRIVER_NAME)
    private String driverName;

    @Column(DRIVER_PHONE)
    private String driverPhone;

    @Column(NOTE)
    private String note;

    public int getApplyId() {
        return applyId;
    }

    public int getTrashType() {
        return trashType;
    }

    public String getDescription() {
        return description;
    }

    public String getWeight() {
        return weight;
    }

    public String getImages() {
        return images;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public long getServeTime() {
        return serveTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public int getPoints() {
        return points;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getNote() {
        return note;
    }
}
