/*
 * Grab-bag of helpers. The main one fills @Column beans from JSON by reflection and is used by App
 * and UpdateVersionUtil. The rest cover unit conversion, date, distance and time text, bitmap
 * bytes for sharing, and regex extraction.
 */
package quavonex.com.smartcan.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.litesuits.orm.db.annotation.Column;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /* 把JSON中与@Column同名的值按字段类型赋给bean，JSON中没有的字段保持不变 */
    public static void setValues(JSONObject json, Object bean) {
        // getDeclaredFields covers only the bean's own class, so inherited fields are never
        // filled.
        for (Field field : bean.getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || !json.has(column.value())) {
                continue;
            }
            String name = column.value();
            Class<?> type = field.getType();
            try {
                field.setAccessible(true);
                // The field type picks the JSON getter, and org.json converts where it can: "5"
                // fills an int field with 5, and 12 fills a String field with "12".
                if (type == int.class || type == Integer.class) {
                    field.set(bean, json.getInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, json.getLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, json.getDouble(name));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, (float) json.getDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, json.getBoolean(name));
                } else {
                    field.set(bean, json.getString(name));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getDateFromMillisecond(long millisecond) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millisecond));
    }

    /* 微信分享缩略图 */
    public static byte[] bmToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /* 返回第一个分组，不匹配时返回null */
    public static String latlng(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // find searches anywhere in the text. The regex needs at least one capturing group, or
        // group(1) throws.
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String distanceFormatter(int meters) {
        // 1500 gives "1.5公里", while 999 stays in metres as "999米".
        return meters >= 1000 ? String.format(Locale.CHINA, "%.1f公里", meters / 1000.0) : meters + "米";
    }

    public static String timeFormatter(int minutes) {
        // 125 gives "2小时5分钟", and exactly 60 gives "1小时0分钟".
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }
}
