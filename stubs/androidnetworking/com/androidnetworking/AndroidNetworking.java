// Stand-in for Fast Android Networking's entry class, written from this app's calls: requests run on OkHttp.
package com.androidnetworking;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Creates ANRequest objects and files each running OkHttp call under its tag, so that cancel(tag)
 * can stop them all at once.
 */
public class AndroidNetworking {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static final Map<Object, Set<Call>> calls = new HashMap<>();

    /**
     * The body is empty here, while the library's initialize sets up its client and queues from
     * the context.
     */
    public static void initialize(Context context) {
    }

    public static ANRequest get(String url) {
        return new ANRequest(false, url, null, null);
    }

    public static ANRequest post(String url) {
        return new ANRequest(true, url, null, null);
    }

    public static ANRequest upload(String url) {
        return new ANRequest(true, url, null, null);
    }

    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(false, url, dirPath, fileName);
    }

    /** Cancelled requests call no listener. */
    public static void cancel(Object tag) {
        synchronized (calls) {
            Set<Call> set = calls.remove(tag);
            if (set != null) {
                for (Call call : set) {
                    call.cancel();
                }
            }
        }
    }

    static OkHttpClient client(OkHttpClient given) {
        return given != null ? given : DEFAULT_CLIENT;
    }

    static void track(Object tag, Call call, boolean running) {
        if (tag == null) {
            return;
        }
        synchronized (calls) {
            Set<Call> set = calls.get(tag);
            if (running) {
                if (set == null) {
                    calls.put(tag, set = new HashSet<>());
                }
                set.add(call);
            } else if (set != null && set.remove(call) && set.isEmpty()) {
                calls.remove(tag);
            }
        }
    }
}
