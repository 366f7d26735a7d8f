// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: sends a request
// with Apache HttpClient on a worker thread and reports to the RequestCallBack on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpUtils {

    private final DefaultHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
        this(15 * 1000);
    }

    /** The timeout applies to connecting and to each read. */
    public HttpUtils(int connTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, connTimeout);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    }

    /** There is no response cache here, so the expiry has nothing to apply to. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    /** Requests read and store cookies in this store instead of the client's own. */
    public void configCookieStore(CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
    }

    public HttpClient getHttpClient() {
        return client;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        boolean post = method == HttpRequest.HttpMethod.POST;
        execute(post, url, post && params != null ? params.getEntity() : null, null, callBack);
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        execute(false, url, null, new File(target), callBack);
    }

    /**
     * Runs the request on a new thread. The body goes to the target file when one is given, else it
     * becomes the String result.
     */
    @SuppressWarnings("unchecked")
    private <T> void execute(final boolean post, final String url, final HttpEntity body, final File target,
                             final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request gets its own new daemon thread, with no limit on how many run at once,
        // where xUtils queues requests on a small thread pool.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequestBase request = null;
                try {
                    if (post) {
                        HttpPost httpPost = new HttpPost(url);
                        httpPost.setEntity(body);
                        request = httpPost;
                    } else {
                        request = new HttpGet(url);
                    }
                    HttpResponse response = client.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (status >= 300) {
                        if (entity != null) {
                            entity.consumeContent();
                        }
                        String reason = response.getStatusLine().getReasonPhrase();
                        postFailure(callBack, new HttpException(status + " " + reason), reason);
                        return;
                    }
                    Object result;
                    if (target != null) {
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(entity, out, callBack);
                        } finally {
                            out.close();
                        }
                        result = target;
                    } else {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(entity, out, callBack);
                        String charset = entity == null ? null : EntityUtils.getContentCharSet(entity);
                        result = out.toString(charset == null ? "UTF-8" : charset);
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>(response, (T) result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    // I/O failures, and URLs that cannot be requested (no host, bad syntax)
                    if (request != null) {
                        request.abort();
                    }
                    postFailure(callBack, new HttpException(e), e.getMessage());
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    private <T> void copy(HttpEntity entity, OutputStream out, final RequestCallBack<T> callBack) throws IOException {
        if (entity == null) {
            return;
        }
        final long total = entity.getContentLength();
        InputStream in = entity.getContent();
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                final long done = current;
                // Progress is posted after every chunk read, up to 8192 bytes each, with none of
                // the rate limiting that xUtils applies to onLoading calls.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, done, false);
                    }
                });
            }
        } finally {
            in.close();
        }
    }

    private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
