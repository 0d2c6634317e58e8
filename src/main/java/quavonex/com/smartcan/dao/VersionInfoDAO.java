/*
 * Stores, clears and reads VersionInfo rows through LiteOrmDBUtil.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.VersionInfo;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class VersionInfoDAO {
	public static void add(VersionInfo info) {
		LiteOrmDBUtil.insert(info);
	}

	public static void deleteAll() {
		LiteOrmDBUtil.deleteAll(VersionInfo.class);
	}

	/**
	 * Returns the first stored row, or null when the query gives null or nothing.
	 */
	public static VersionInfo get() {
		List<VersionInfo> infos = LiteOrmDBUtil.getQueryAll(VersionInfo.class);
		return (infos == null || infos.size() == 0) ? null : infos.get(0);
	}
}
