// Stand-in for Fast Android Networking's request builder/request, written from this app's calls.
// Runs on OkHttp's threads; listeners are called on the main looper.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private interface BodyReader {
        Runnable read(ResponseBody body) throws Exception;
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    private final boolean usePost;
    private final String url, dirPath, fileName;
    private final Map<String, String> query = new LinkedHashMap<>(), body = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private Object tag;
    private OkHttpClient client;
    private UploadProgressListener uploadListener;
    private DownloadProgressListener downloadListener;
    private volatile Call call;

    ANRequest(boolean post, String url, String dirPath, String fileName) {
        this.usePost = post;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The priority is ignored here, so requests run in the order OkHttp dispatches them; the
     * library uses it to order its queued requests.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public ANRequest addQueryParameter(String key, String value) {
        query.put(key, value);
        return this;
    }

    public ANRequest addBodyParameter(String key, String value) {
        body.put(key, value);
        return this;
    }

    public ANRequest addMultipartFile(String key, File file) {
        files.put(key, file);
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        start(b -> {
            JSONObject json = new JSONObject(b.string());
            return () -> listener.onResponse(json);
        }, listener::onError);
    }

    public void getAsString(final StringRequestListener listener) {
        start(b -> {
            String text = b.string();
            return () -> listener.onResponse(text);
        }, listener::onError);
    }

    public void startDownload(final DownloadListener listener) {
        start(b -> {
            save(b);
            return listener::onDownloadComplete;
        }, listener::onError);
    }

    private void start(final BodyReader reader, final ErrorListener errorListener) {
        try {
            call = AndroidNetworking.client(client).newCall(request());
        } catch (RuntimeException e) {
            post(() -> errorListener.onError(new ANError(String.valueOf(e), e)));
            return;
        }
        AndroidNetworking.track(tag, call, true);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(() -> errorListener.onError(new ANError(String.valueOf(e), e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                Runnable result;
                try (ResponseBody b = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    result = reader.read(b);
                } catch (Exception e) {
                    result = () -> errorListener.onError(new ANError(String.valueOf(e), e));
                }
                finish(result);
            }
        });
    }

    private void finish(final Runnable result) {
        post(() -> {
            AndroidNetworking.track(tag, call, false);
            result.run();
        });
    }

    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call == null || !call.isCanceled()) {
                r.run();
            }
        });
    }

    private Request request() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> q : query.entrySet()) {
            u.addQueryParameter(q.getKey(), q.getValue());
        }
        Request.Builder r = new Request.Builder().url(u.build());
        if (usePost) {
            r.post(files.isEmpty() ? form() : multipart());
        }
        return r.build();
    }

    private RequestBody form() {
        FormBody.Builder f = new FormBody.Builder();
        for (Map.Entry<String, String> p : body.entrySet()) {
            f.add(p.getKey(), p.getValue());
        }
        return f.build();
    }

    private RequestBody multipart() {
        MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, File> f : files.entrySet()) {
            String type = URLConnection.guessContentTypeFromName(f.getValue().getName());
            m.addFormDataPart(f.getKey(), f.getValue().getName(),
                    RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), f.getValue()));
        }
        final RequestBody parts = m.build();
        return uploadListener == null ? parts : new RequestBody() {
            @Override
            public MediaType contentType() {
                return parts.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return parts.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long done;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        final long sent = done += count;
                        post(() -> uploadListener.onProgress(sent, total));
                    }
                });
                parts.writeTo(counting);
                counting.flush();
            }
        };
    }

    private void save(ResponseBody b) throws IOException {
        new File(dirPath).mkdirs();
        final long total = b.contentLength();
        long done = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = b.byteStream(); OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (downloadListener != null) {
                    final long got = done;
                    post(() -> downloadListener.onProgress(got, total));
                }
            }
        }
    }
}
