/*
 * Static front over one LiteOrm database file; each method passes straight through to the shared
 * instance.
 */
package quavonex.com.smartcan.util;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

import java.util.List;

/**
 * 本地缓存：DAO 通过它存取 dbbean，App.onCreate 调用 init
 */
public class LiteOrmDBUtil {

    private static final String DB_NAME = "smartcan.db";
    private static LiteOrm liteOrm;

    /**
     * Until this runs, liteOrm is null and every other method throws NullPointerException.
     */
    public static void init(Context context) {
        liteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
    }

    public static void insert(Object bean) {
        liteOrm.insert(bean);
    }

    public static void insertAll(List<?> beans) {
        liteOrm.insert(beans);
    }

    public static void update(Object bean) {
        liteOrm.update(bean);
    }

    public static <T> List<T> getQueryAll(Class<T> cls) {
        return liteOrm.query(cls);
    }

    /** 查询 field 列的值在 values 中的记录 */
    public static <T> List<T> getQueryByWhere(Class<T> cls, String field, String[] values) {
        return liteOrm.query(cls, field, values);
    }

    /**
     * Removes every row of that bean class's table.
     */
    public static void deleteAll(Class<?> cls) {
        liteOrm.deleteAll(cls);
    }
}
