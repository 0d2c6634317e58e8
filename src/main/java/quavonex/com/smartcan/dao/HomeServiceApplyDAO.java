/*
 * Static pass-throughs that send HomeServiceApply inserts, lookups and updates to LiteOrmDBUtil.
 * It keeps no state and offers no delete.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.HomeServiceApply;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class HomeServiceApplyDAO {
	/**
	 * Matches on the "applyId" column, e.g. id 5 queries with "5". It returns the first matching
	 * row, or null when the list is null or empty.
	 */
	public static HomeServiceApply getById(int id) {
		List<HomeServiceApply> applys= LiteOrmDBUtil.getQueryByWhere(HomeServiceApply.class, "applyId", new String[]{String.valueOf(id)});
		return (applys != null && applys.size() > 0) ? applys.get(0) : null;
	}

	public static void add(HomeServiceApply apply) {
		LiteOrmDBUtil.insert(apply);
	}

	public static void update(HomeServiceApply apply) {
		LiteOrmDBUtil.update(apply);
	}

	public static void addAll(List<HomeServiceApply> applies) {
		LiteOrmDBUtil.insertAll(applies);
	}

	public static List<HomeServiceApply> getAll() {
		return LiteOrmDBUtil.getQueryAll(HomeServiceApply.class);
	}

}
