/*
 * Static pass-throughs that send User reads, inserts, updates and a full delete to LiteOrmDBUtil.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class UserDAO {
	public static User getById(int userId) {
		List<User> userList= LiteOrmDBUtil.getQueryByWhere(User.class,
			"userId", new String[]{Integer.toString(userId)});
		return (userList != null && userList.size() > 0)? userList.get(0) : null;
	}

	/**
	 * Reads all stored users and hands back the first, or null when there are none. Any further
	 * rows are ignored.
	 */
	public static User getUser() {
		List<User> users = LiteOrmDBUtil.getQueryAll(User.class);
		return (users != null && users.size() > 0)? users.get(0) : null;
	}

	public static void deleteAll() {
		LiteOrmDBUtil.deleteAll(User.class);
	}

	public static void add(User user) {
		LiteOrmDBUtil.insert(user);
	}

	public static void update(User user) {
		LiteOrmDBUtil.update(user);
	}
}
