/*
 * Cached resource category made of an id and a display name. The column constants are also the
 * JSON keys that Utils.setValues matches, and the id is assigned from that data rather than by the
 * database.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class ResourceType {
    public static final String RESOURCE_TYPE_ID = "resourceTypeId";
    public static final String RESOURCE_TYPE_NAME = "resourceTypeName";

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(RESOURCE_TYPE_ID)
    private int resourceTypeId;

    @Column(RESOURCE_TYPE_NAME)
    private String resourceTypeName;

    public int getResourceTypeId() {
        return resourceTypeId;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }
}
