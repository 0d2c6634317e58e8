/*
 * Cached feedback category made of an id and a display name. The column constants double as the
 * JSON keys that Utils.setValues reads, and the id comes from that data rather than from the
 * database.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class FeedbackType {
    public static final String FEEDBACK_TYPE_ID = "feedbackTypeId";
    public static final String FEEDBACK_TYPE_NAME = "feedbackTypeName";

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(FEEDBACK_TYPE_ID)
    private int feedbackTypeId;

    @Column(FEEDBACK_TYPE_NAME)
    private String feedbackTypeName;

    public int getFeedbackTypeId() {
        return feedbackTypeId;
    }

    public String getFeedbackTypeName() {
        return feedbackTypeName;
    }
}
