/*
 * Static pass-throughs that send FaultType inserts, lookups, updates and bulk deletes to
 * LiteOrmDBUtil. No state is held.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.FaultType;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class FaultTypeDAO {
	public static void add(FaultType faultType) {
		LiteOrmDBUtil.insert(faultType);
	}

	/**
	 * Matches on the "faultTypeId" column, not "id", using the id as a string. It returns the
	 * first row found, or null when the result is null or empty.
	 */
	public static FaultType getById(int id) {
		List<FaultType> faultTypes = LiteOrmDBUtil.getQueryByWhere(FaultType.class, "faultTypeId", new String[] {String.valueOf(id)});
		return (faultTypes != null && faultTypes.size() > 0) ? faultTypes.get(0) : null;
	}

	public static List<FaultType> getAll() {
		return LiteOrmDBUtil.getQueryAll(FaultType.class);
	}

	public static void update(FaultType faultType) {
		LiteOrmDBUtil.update(faultType);
	}

	public static void addAll(List<FaultType> faultTypes) {
		LiteOrmDBUtil.insertAll(faultTypes);
	}

	public static void deleteAll() {
		LiteOrmDBUtil.deleteAll(FaultType.class);
	}
}
