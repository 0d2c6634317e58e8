/*
 * Static pass-throughs that send FeedbackType inserts, lookups and updates to LiteOrmDBUtil. It
 * has no delete operation.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.FeedbackType;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class FeedbackTypeDAO {
	public static void add(FeedbackType type) {
		LiteOrmDBUtil.insert(type);
	}

	public static void addAll(List<FeedbackType> types) {
		LiteOrmDBUtil.insertAll(types);
	}

	/**
	 * Matches on the "feedbackTypeId" column with the id as a decimal string. It returns the first
	 * row, or null for a null or empty result.
	 */
	public static FeedbackType getById(int id) {
		List<FeedbackType> types = LiteOrmDBUtil.getQueryByWhere(FeedbackType.class, "feedbackTypeId", new String[]{String.valueOf(id)});
		return (types != null && types.size() > 0) ? types.get(0) : null;
	}

	public static void update(FeedbackType type) {
		LiteOrmDBUtil.update(type);
	}

	public static List<FeedbackType> getAll() {
		return LiteOrmDBUtil.getQueryAll(FeedbackType.class);
	}
}
