/*
 * Static pass-throughs that send Feedback inserts, lookups and updates to LiteOrmDBUtil. Unlike
 * several sibling DAOs, it offers no bulk delete.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.Feedback;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class FeedbackDAO {
	public static void add(Feedback feedback) {
		LiteOrmDBUtil.insert(feedback);
	}

	/**
	 * Matches on the "feedbackId" column with the id as a string. It yields the first row, or null
	 * when nothing comes back.
	 */
	public static Feedback getById(int id) {
		List<Feedback> feedbacks= LiteOrmDBUtil.getQueryByWhere(Feedback.class, "feedbackId", new String[]{String.valueOf(id)});
		return (feedbacks != null && feedbacks.size() > 0) ? feedbacks.get(0) : null;
	}

	public static List<Feedback> getAll() {
		return LiteOrmDBUtil.getQueryAll(Feedback.class);
	}

	public static void update(Feedback feedback) {
		LiteOrmDBUtil.update(feedback);
	}

	public static void addAll(List<Feedback> feedbacks) {
		LiteOrmDBUtil.insertAll(feedbacks);
	}
}
