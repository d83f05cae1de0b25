package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on a small pool of threads over HttpURLConnection, answers them from the cache as
 * their cache policy allows, and delivers on the main looper.
 */
public class RequestQueue {
    private static final int THREADS = 4;
    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_REDIRECTS = 5;

    private final Cache cache;
    /**
     * Every delivery runs on the main looper, whichever pool thread produced it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Requests added and not yet finished; guarded by its own lock.
     */
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private final ThreadPoolExecutor executor;

    public RequestQueue(Cache cache) {
        this.cache = cache;
        // Unbounded queue: the pool never grows past THREADS, and execute does not reject while
        // running.
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Volley");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Idle threads end after 30 seconds, so an idle queue holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public Cache getCache() {
        return cache;
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            // Tracked before it runs, so cancelAll reaches it while still queued.
            current.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                answerFromCache(request);
            }
        });
        return request;
    }

    /**
     * Cancels every queued or running request carrying this tag (compared by identity).
     */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                // Identity, not equals: a null tag matches every untagged request.
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Each request ends here once: on cancel, or after its final delivery.
     */
    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private static boolean has(int policy, int bits) {
        return (policy & bits) != 0;
    }

    private <T> void answerFromCache(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        int policy = request.getCachePolicy();
        // CACHE_SKIP wins over both read bits; with neither bit set, the cache is not read before
        // the network.
        if (!has(policy, Request.CACHE_SKIP) && has(policy, Request.CACHE_FIRST | Request.CACHE_THEN_NETWORK)) {
            Response<T> cached = parseCached(request);
            if (cached != null) {
                // With CACHE_FIRST also set, the cached answer is final even if CACHE_THEN_NETWORK
                // is set.
                cached.intermediate = !has(policy, Request.CACHE_FIRST);
                post(request, cached);
                // Any network fetch for this request waits until this answer is delivered.
                return;
            }
        }
        answerFromNetwork(request);
    }

    private <T> void answerFromNetwork(Request<T> request) {
        int policy = request.getCachePolicy();
        Response<T> response;
        // VolleyError covers AuthFailureError, NetworkError and HTTP status errors; other runtime
        // failures are wrapped so an answer is still delivered.
        try {
            response = request.parseNetworkResponse(perform(request));
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        // Only a success with a cache entry is stored; CACHE_PERSIST alone also stores it in
        // memory.
        if (response.isSuccess() && response.cacheEntry != null && has(policy, Request.CACHE_STORE | Request.CACHE_PERSIST)) {
            cache.put(request.getUrl(), response.cacheEntry, has(policy, Request.CACHE_PERSIST));
        } else if (!response.isSuccess() && has(policy, Request.CACHE_FALLBACK) && !has(policy, Request.CACHE_SKIP)) {
            // A fallback answer is final, even if the same cached answer was already delivered as
            // intermediate.
            Response<T> cached = parseCached(request);
            // With nothing usable cached, the error becomes a NoCacheError built from the network
            // error.
            response = cached != null ? cached : Response.<T>error(new NoCacheError(response.error));
        }
        post(request, response);
    }

    /**
     * The cached answer parsed, or null when nothing (usable) is cached.
     */
    private <T> Response<T> parseCached(Request<T> request) {
        // Keyed by URL alone: method and body do not enter the key.
        NetworkResponse cached = cache.get(request.getUrl());
        if (cached == null) {
            return null;
        }
        try {
            Response<T> response = request.parseNetworkResponse(cached);
            // A cached entry that parses to an error counts as a miss.
            return response.isSuccess() ? response : null;
        } catch (RuntimeException e) {
            // A parser throwing on stored bytes also counts as a miss.
            return null;
        }
    }

    /**
     * Delivers on the main looper. The network answer that follows an intermediate one is fetched
     * only after it, so a request never parses again before its earlier answer is delivered.
     */
    private <T> void post(final Request<T> request, final Response<T> response) {
        // The cancel check runs on the main looper, so a cancel made there before delivery always
        // suppresses it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    finish(request);
                    return;
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                // The network fetch after an intermediate answer starts only now, unless the
                // listener canceled during delivery.
                if (response.intermediate && !request.isCanceled()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            answerFromNetwork(request);
                        }
                    });
                } else {
                    finish(request);
                }
            }
        });
    }

    private NetworkResponse perform(Request<?> request) throws VolleyError {
        int method = request.getMethod();
        // An AuthFailureError from getBody escapes here, before any connection is opened.
        byte[] body = method == Request.Method.POST ? request.getBody() : null;
        try {
            URL url = new URL(request.getUrl());
            // A fresh connection per hop; at most MAX_REDIRECTS redirects are followed, so at most
            // six connections.
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    // Redirects are handled below, so the 307/308 rule and the hop limit apply.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Keeps the platform HTTP cache out; only the request's cache policy decides
                    // reuse.
                    connection.setUseCaches(false);
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (method == Request.Method.POST) {
                        connection.setRequestMethod("POST");
                        if (body != null) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", request.getBodyContentType());
                            OutputStream out = connection.getOutputStream();
                            out.write(body);
                            out.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // A 3xx with no Location, or past the limit, falls through and fails as
                    // non-2xx.
                    if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                        url = new URL(url, location);
                        // Only 307 and 308 repeat the method and body; other redirects continue as
                        // a bodiless GET.
                        if (status != 307 && status != 308) {
                            method = Request.Method.GET;
                            body = null;
                        }
                        continue;
                    }
                    // Any other status, including an unfollowed 3xx, fails with the status and
                    // final URL.
                    if (status < 200 || status > 299) {
                        throw new VolleyError("HTTP " + status + " from " + url);
                    }
                    Map<String, String> headers = new HashMap<String, String>();
                    // The status line comes back under a null key and is skipped.
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            headers.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    return new NetworkResponse(readFully(connection.getInputStream()), headers);
                } finally {
                    // Runs on every hop, and also after the body has been read.
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            // Timeouts, refused connections and malformed URLs all surface here as NetworkError.
            throw new NetworkError(e);
        }
    }

    /**
     * Reads to end of stream and closes it even on failure; an empty body gives an empty array.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
