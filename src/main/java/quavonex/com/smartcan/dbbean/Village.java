/*
 * Cached village row holding only an id, which the database doesn't generate, with no accessors.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class Village {
    public static final String VILLAGE_ID = "villageId";

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(VILLAGE_ID)
    private int villageId;
}
