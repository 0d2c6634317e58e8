/*
 * Stores the account data of one app user as a LiteOrm table row keyed by userId: login name and
 * password, session and push tokens, contact details, identity fields, village, points, trash
 * weight, rank, invitation data and an account status. Each field's column name comes from the
 * matching string constant, so renaming a constant changes the stored column. The class is a plain
 * holder: accessors read and write fields with no checks, and toString writes out all 21 fields
 * for logging.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class User {

    public static final String USER_ID = "userId";
    public static final String VILLAGE_ID = "villageId";
    public static final String USER_NAME = "userName";
    public static final String USER_PWD = "userPwd";
    public static final String INVITATION_CODE = "invitationCode";
    public static final String TOTAL_TRASH_WEIGHT = "totalTrashWeight";
    public static final String TOTAL_POINTS = "totalPoints";
    public static final String RANK = "rank";
    public static final String OS = "os";
    public static final String TOKEN = "token";
    public static final String PUSH_TOKEN = "pushToken";
    public static final String WECHAT_ID = "wechatId";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String EMAIL = "email";
    public static final String TRUE_NAME = "trueName";
    /**
     * The column name keeps the mixed case iDCard, matching the field and its getiDCard and
     * setiDCard accessors.
     */
    public static final String IDCARD = "iDCard";
    public static final String INVITE_NUMBER = "inviteNumber";
    public static final String DETAIL_ADDRESS = "detailAddress";


    public static final String PICTURE = "picture";
    /**
     * Addresses are kept in one string column; any structure inside it is left to callers.
     */
    public static final String ADDRESSES = "addresses";

    public static final String STATUS = "status";
    //可用
    public static final int STATUS_AVAILABLE = 1;
    //被移入黑名单
    public static final int STATUS_IN_BLACKLIST = 2;
    //被注销
    public static final int STATUS_DELETED = 3;

    /**
     * The ORM does not generate userId; callers must set it before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(USER_ID)
    private int userId;

    /**
     * trueName and iDCard are plain strings held beside the login userName, with no format checks.
     */
    @Column(TRUE_NAME)
    private String trueName;

    @Column(IDCARD)
    private String iDCard;

    /**
     * inviteNumber is an int column separate from the string invitationCode; setting one never
     * changes the other.
     */
    @Column(INVITE_NUMBER)
    private int inviteNumber;

    @Column(VILLAGE_ID)
    private int villageId;

    @Column(USER_NAME)
    private String userName;

    @Column(USER_PWD)
    private String userPwd;

    /**
     * Running total of trash weight as a double; this class never adds to it itself and only
     * stores what setTotalTrashWeight receives.
     */
    @Column(TOTAL_TRASH_WEIGHT)
    private double totalTrashWeight;

    @Column(TOTAL_POINTS)
    private int totalPoints;

    @Column(RANK)
    private int rank;

    @Column(OS)
    private int os;

    /**
     * token and pushToken are separate strings; nothing here ties one to the other or clears
     * either.
     */
    @Column(TOKEN)
    private String token;

    @Column(PUSH_TOKEN)
    private String pushToken;

    /**
     * phoneNumber, wechatId and email are free strings with no format checks.
     */
    @Column(PHONE_NUMBER)
    private String phoneNumber;

    @Column(WECHAT_ID)
    private String wechatId;

    @Column(PICTURE)
    private String picture;

    @Column(ADDRESSES)
    private String addresses;

    @Column(EMAIL)
    private String email;

    /**
     * Holds one of the codes 1 available, 2 blacklisted, 3 deleted, but any int is accepted.
     */
    @Column(STATUS)
    private int status;

    @Column(INVITATION_CODE)
    private String invitationCode;

    /**
     * detailAddress is a single string separate from addresses; setting one does not change the
     * other.
     */
    @Column(DETAIL_ADDRESS)
    private String detailAddress;

    public String getInvitationCode() {
        return invitationCode;
    }

    @Override
    public String toString() {
        // Builds the text by repeated concatenation, quoting each String field so an unset one
        // shows as null inside quotes, for example email='null'.
        String str = "User{";
        str += "userId=" + userId;
        str += ", villageId=" + villageId;
        str += ", userName=\'" + userName + '\'';
        str += ", userPwd=\'" + userPwd + '\'';
        str += ", totalTrashWeight=" + totalTrashWeight;
        str += ", totalPoints=" + totalPoints;
        str += ", rank=" + rank;
        str += ", os=" + os;
        str += ", token=\'" + token + '\'';
        str += ", pushToken=\'" + pushToken + '\'';
        str += ", phoneNumber=\'" + phoneNumber + '\'';
        str += ", wechatId=\'" + wechatId + '\'';
        str += ", picture=\'" + picture + '\'';
        str += ", addresses=\'" + addresses + '\'';
        str += ", email=\'" + email + '\'';
        str += ", status=" + status;
        str += ", trueName=\'" + trueName + '\'';
        str += ", iDCard=\'" + iDCard + '\'';
        str += ", invitationCode=\'" + invitationCode + '\'';
        str += ", detailAddress=\'" + detailAddress + '\'';
        str += ", inviteNumber=" + inviteNumber;
        str += '}';
        return str;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public int getInviteNumber() {
        return inviteNumber;
    }

    public void setInviteNumber(int inviteNumber) {
        this.inviteNumber = inviteNumber;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    /**
     * Named after the field iDCard, so the accessor is getiDCard; callers and any bean tooling
     * reach the field by this exact name.
     */
    public String getiDCard() {
        return iDCard;
    }

    public void setiDCard(String iDCard) {
        this.iDCard = iDCard;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the int field boxed as Integer, so the value is never null and an unset village
     * reads as 0.
     */
    public Integer getVillageId() {
        return villageId;
    }

    /**
     * Takes a primitive int while getVillageId returns Integer, so passing a null Integer here
     * throws on unboxing.
     */
    public void setVillageId(int villageId) {
        this.villageId = villageId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getTotalTrashWeight() {
        return totalTrashWeight;
    }

    public void setTotalTrashWeight(double totalTrashWeight) {
        this.totalTrashWeight = totalTrashWeight;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getAddresses() {
        return addresses;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
}
