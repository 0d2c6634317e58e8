/*
 * Static pass-throughs that send ResourceType inserts, lookups and updates to LiteOrmDBUtil. It
 * provides no delete.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.ResourceType;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class ResourceTypeDAO {
	/**
	 * Matches on the "resourceTypeId" column with typeId as a string. It returns the first row, or
	 * null if the result is null or empty.
	 */
	public static ResourceType getById(int typeId) {
		List<ResourceType> types = LiteOrmDBUtil.getQueryByWhere(ResourceType.class, "resourceTypeId", new String[]{String.valueOf(typeId)});
		return (types != null && types.size() > 0)? types.get(0) : null;
	}

	public static void add(ResourceType type) {
		LiteOrmDBUtil.insert(type);
	}

	public static List<ResourceType> getAll() {
		return LiteOrmDBUtil.getQueryAll(ResourceType.class);
	}

	public static void update(ResourceType type) {
		LiteOrmDBUtil.update(type);
	}

	public static void addAll(List<ResourceType> types) {
		LiteOrmDBUtil.insertAll(types);
	}
}
