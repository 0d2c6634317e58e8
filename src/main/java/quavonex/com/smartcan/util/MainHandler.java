/*
 * Posts work to the main thread's queue. Even when called from the main thread, the runnable runs
 * later rather than inline.
 */
package quavonex.com.smartcan.util;

import android.os.Handler;
import android.os.Looper;

/* 在主线程执行 */
public class MainHandler {
    public static void run(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void run(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
