/*
 * Static pass-throughs that send ActivityNotification inserts, lookups, updates and bulk deletes
 * to LiteOrmDBUtil. No state is kept here, so calls may come in any order.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.ActivityNotification;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class ActivityNotificationDAO {
	public static void add(ActivityNotification an) {
		LiteOrmDBUtil.insert(an);
	}

	/**
	 * Queries the "id" column with the id as a decimal string, e.g. 12 becomes "12". It returns
	 * the first match, or null when the result is null or empty.
	 */
	public static ActivityNotification getById(int id) {
		List<ActivityNotification> aNotifications= LiteOrmDBUtil.getQueryByWhere(ActivityNotification.class, "id", new String[]{String.valueOf(id)});
		return (aNotifications != null && aNotifications.size() > 0) ? aNotifications.get(0) : null;
	}

	public static List<ActivityNotification> getAll() {
		return LiteOrmDBUtil.getQueryAll(ActivityNotification.class);
	}

	public static void update(ActivityNotification an) {
		LiteOrmDBUtil.update(an);
	}

	public static void addAll(List<ActivityNotification> ans) {
		LiteOrmDBUtil.insertAll(ans);
	}

	public static void deleteAll() {
		LiteOrmDBUtil.deleteAll(ActivityNotification.class);
	}
}
