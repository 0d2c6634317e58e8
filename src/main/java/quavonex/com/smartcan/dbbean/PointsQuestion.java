/*
 * Cached row holding only an id, which comes from the data rather than the database, with no
 * accessors.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class PointsQuestion {
    public static final String ID = "id";

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(ID)
    private int id;
}
