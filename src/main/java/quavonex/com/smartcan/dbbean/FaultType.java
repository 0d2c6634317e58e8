/*
 * Describes one kind of fault as a LiteOrm table row keyed by faultTypeId, with a name, a
 * description and a status flag. Accessors read and write the fields directly, and toString prints
 * all four for logging.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class FaultType {
    public static final String FAULT_TYPE_ID = "faultTypeId";
    public static final String FAULT_TYPE_NAME = "faultTypeName";
    public static final String FAULT_TYPE_DESCRIPTION = "faultTypeDescription";
    public static final String STATUS = "status";
    /**
     * Values for the status field: 1 normal, 2 deleted. The field is a plain int and is never
     * checked against these codes.
     */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DELETED = 2;

    /**
     * The ORM does not assign this id; callers must set it before saving, and it has to be unique
     * per row since it is the primary key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(FAULT_TYPE_ID)
    private int faultTypeId;

    @Column(FAULT_TYPE_NAME)
    private String faultTypeName;

    @Column(FAULT_TYPE_DESCRIPTION)
    private String faultTypeDescription;

    @Column(STATUS)
    private int status;

    public int getFaultTypeId() {
        return faultTypeId;
    }

    public void setFaultTypeId(int faultTypeId) {
        this.faultTypeId = faultTypeId;
    }

    public String getFaultTypeName() {
        return faultTypeName;
    }

    public void setFaultTypeName(String faultTypeName) {
        this.faultTypeName = faultTypeName;
    }

    public String getFaultTypeDescription() {
        return faultTypeDescription;
    }

    public void setFaultTypeDescription(String faultTypeDescription) {
        this.faultTypeDescription = faultTypeDescription;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        String str = "FaultType{";
        str += "faultTypeId=" + faultTypeId;
        str += ", faultTypeName=\'" + faultTypeName + '\'';
        str += ", faultTypeDescription=\'" + faultTypeDescription + '\'';
        str += ", status=" + status;
        str += '}';
        return str;
    }
}
