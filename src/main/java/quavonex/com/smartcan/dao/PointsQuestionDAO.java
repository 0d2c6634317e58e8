/*
 * Static pass-throughs that send PointsQuestion inserts, lookups, updates and bulk deletes to
 * LiteOrmDBUtil. No state is kept between calls.
 */
package quavonex.com.smartcan.dao;

import java.util.List;

import quavonex.com.smartcan.dbbean.PointsQuestion;
import quavonex.com.smartcan.util.LiteOrmDBUtil;

public class PointsQuestionDAO {
	public static void add(PointsQuestion pointsQuestion) {
	   LiteOrmDBUtil.insert(pointsQuestion);
   }

   /**
    * Queries the "id" column with the id turned into a string. When several rows match, only the
    * first is returned, and a null or empty result gives null.
    */
   public static PointsQuestion getById(int id) {
	   List<PointsQuestion> pointsQuestions= LiteOrmDBUtil.getQueryByWhere(PointsQuestion.class, "id", new String[]{String.valueOf(id)});
	   return (pointsQuestions != null && pointsQuestions.size() > 0) ? pointsQuestions.get(0) : null;
   }

   public static List<PointsQuestion> getAll() {
	   return LiteOrmDBUtil.getQueryAll(PointsQuestion.class);
   }

   public static void update(PointsQuestion pointsQuestion) {
	   LiteOrmDBUtil.update(pointsQuestion);
   }

   public static void addAll(List<PointsQuestion> pointsQuestions) {
	   LiteOrmDBUtil.insertAll(pointsQuestions);
   }

   /**
    * Removes every stored PointsQuestion row, not just a subset.
    */
   public static void deleteAll() {
	   LiteOrmDBUtil.deleteAll(PointsQuestion.class);
   }
}
