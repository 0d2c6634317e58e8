/*
 * Holds the latest version reported by the server, which UpdateVersionUtil.checkVersion stores as
 * the only row of its table. versionCode is compared with the installed build's code. Only
 * forceUpdate equal to FORCE_UPDATE_YES (1) makes the update mandatory; any other value leaves it
 * optional.
 */
package quavonex.com.smartcan.dbbean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class VersionInfo {
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";
    public static final String DESCRIPTION = "description";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String FORCE_UPDATE = "forceUpdate";
    public static final int FORCE_UPDATE_YES = 1;

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(VERSION_CODE)
    private int versionCode;

    @Column(VERSION_NAME)
    private String versionName;

    @Column(DESCRIPTION)
    private String description;

    @Column(DOWNLOAD_URL)
    private String downloadUrl;

    @Column(FORCE_UPDATE)
    private int forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
