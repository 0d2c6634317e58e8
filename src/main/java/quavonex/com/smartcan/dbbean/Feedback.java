/*
 * Represents one piece of feedback as a LiteOrm table row: an app user id, a feedback type id,
 * text and pictures, the points tied to it, a creation time and a review status. The primary key
 * is feedbackId, set by the caller rather than generated by the ORM. Accessors simply read and
 * write fields, and toString lists all eight in an order that differs from the declarations, with
 * feedbackId first.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class Feedback {

    public static final String APPUSER_ID = "appuserId";
    public static final String POINTS = "points";
    public static final String FEEDBACK_TYPE_ID = "feedbackTypeId";
    public static final String FEEDBACK_ID = "feedbackId";
    public static final String CREATE_TIME = "createTime";
    public static final String TEXT_CONTENT = "textContent";
    public static final String PICTURES = "pictures";
    public static final String STATUS = "status";
    /**
     * Status codes: 1 submitted, 2 adopted, 3 not adopted, 4 deleted. The int field accepts any
     * value, so callers have to keep to these.
     */
    public static final int STATUS_SUBMIT = 1;
    public static final int STATUS_ADOPTED = 2;
    public static final int STATUS_NOT_ADOPTED = 3;
    public static final int STATUS_DELETED = 4;

    /**
     * A plain int id; unlike DeliveryRecord, no User object is linked here.
     */
    @Column(APPUSER_ID)
    private int appuserId;

    @Column(POINTS)
    private int points;

    @Column(FEEDBACK_TYPE_ID)
    private int feedbackTypeId;

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(FEEDBACK_ID)
    private int feedbackId;

    @Column(CREATE_TIME)
    private long createTime;

    @Column(TEXT_CONTENT)
    private String textContent;

    /**
     * All pictures share this one string column; any list format inside it is left to callers.
     */
    @Column(PICTURES)
    private String pictures;

    @Column(STATUS)
    private int status;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as null inside them when unset, for
        // example textContent='null'.
        return "Feedback{" +
                "feedbackId=" + feedbackId +
                ", appuserId=" + appuserId +
                ", feedbackTypeId=" + feedbackTypeId +
                ", textContent='" + textContent + '\'' +
                ", pictures='" + pictures + '\'' +
                ", status=" + status +
                ", createTime=" + createTime +
                ", points=" + points +
                '}';
    }

    public int getAppuserId() {
        return appuserId;
    }

    public void setAppuserId(int appuserId) {
        this.appuserId = appuserId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFeedbackTypeId() {
        return feedbackTypeId;
    }

    public void setFeedbackTypeId(int feedbackTypeId) {
        this.feedbackTypeId = feedbackTypeId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
