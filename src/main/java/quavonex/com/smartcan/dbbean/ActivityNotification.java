/*
 * Holds one activity notice as both a LiteOrm table row and a target for JSON parsing. The same
 * string constants name the table columns and the JSON keys that setValues reads, so changing one
 * constant changes both the stored column and the JSON field expected. setValues fills an existing
 * instance in place rather than building a new one, and toString prints all six fields for
 * logging.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import org.json.JSONObject;

public class ActivityNotification {
    public static final String ID = "id";
    /**
     * 标题
     */
    public static final String TITLE = "title";
    /**
     * 主封面
     */
    public static final String COVER = "cover";
    public static final String PANEL_PIC = "panelPic";
    /**
     * 详情图
     */
    public static final String DETAIL_PICS = "detailPics";
    /**
     * 标志位
     */
    public static final String STATUS = "status";

    /**
     * The ORM does not generate this key; the caller must set it, for example from the JSON id in
     * setValues, before the row is saved.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(ID)
    private int id;

    @Column(TITLE)
    private String title;

    @Column(COVER)
    private String cover;

    @Column(PANEL_PIC)
    private String panelPic;

    @Column(DETAIL_PICS)
    private String detailPics;

    @Column(STATUS)
    private int status;

    @Override
    public String toString() {

        String str = "ActivityNotification{";
        str += "id=" + id;
        str += ", title=\'" + title + '\'';
        str += ", cover=\'" + cover + '\'';
        str += ", panelPic=\'" + panelPic + '\'';
        str += ", detailPics=\'" + detailPics + '\'';
        str += ", status=" + status;
        str += '}';
        return str;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPanelPic() {
        return panelPic;
    }

    public void setPanelPic(String panelPic) {
        this.panelPic = panelPic;
    }

    public String getDetailPics() {
        return detailPics;
    }

    public void setDetailPics(String detailPics) {
        this.detailPics = detailPics;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Copies six values from jsonObject into an in the order id, cover, detailPics, panelPic,
     * status, title. Any exception stops the copy at that point and is only printed, so an keeps
     * the values already copied and its old values for the rest. For example, a missing status key
     * leaves id, cover, detailPics and panelPic updated but status and title unchanged. A null
     * jsonObject fails on the first read and changes nothing.
     */
    public static void setValues(JSONObject jsonObject, ActivityNotification an) {
        try {
            an.setId(jsonObject.getInt(ActivityNotification.ID));
            an.setCover(jsonObject.getString(ActivityNotification.COVER));
            an.setDetailPics(jsonObject.getString(ActivityNotification.DETAIL_PICS));
            an.setPanelPic(jsonObject.getString(ActivityNotification.PANEL_PIC));
            an.setStatus(jsonObject.getInt(ActivityNotification.STATUS));
            an.setTitle(jsonObject.getString(ActivityNotification.TITLE));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
