/*
 * Static pass-throughs that send Village inserts, lookups, updates and bulk deletes to
 * LiteOrmDBUtil. No state is held.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.Village;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class VillageDAO {
	public static void add(Village village) {
		LiteOrmDBUtil.insert(village);
	}

	public static void addAll(List<Village> villages) {
		LiteOrmDBUtil.insertAll(villages);
	}

   /**
    * Matches on the "villageId" column, e.g. id 3 queries with "3". It returns the first row
    * found, or null when the result is null or empty.
    */
   public static Village getById(int id) {
	   List<Village> villages= LiteOrmDBUtil.getQueryByWhere(Village.class, "villageId", new String[]{String.valueOf(id)});
	   return (villages != null && villages.size() > 0) ? villages.get(0) : null;
   }

   public static void update(Village village) {
	   LiteOrmDBUtil.update(village);
   }

   public static List<Village> getAll() {
	   return LiteOrmDBUtil.getQueryAll(Village.class);
   }

   public static void deleteAll() {
	   LiteOrmDBUtil.deleteAll(Village.class);
   }
}
