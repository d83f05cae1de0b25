package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images through the queue, keeping decoded bitmaps in an ImageCache and sharing one request
 * between callers asking for the same URL and size. Use from the main thread.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /**
         * isImmediate is true for the call made from within get(): with the cached bitmap, or with
         * none while the request runs.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;
    /**
     * Callers per cache key; a key is present only while its request is in flight. Main thread
     * only, hence no locking.
     */
    private final Map<String, List<ImageContainer>> waiting = new HashMap<String, List<ImageContainer>>();

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.requestQueue = queue;
        this.imageCache = imageCache;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = imageCache.getBitmap(cacheKey);
        ImageContainer container = new ImageContainer(cached, requestUrl, cacheKey, listener);
        // The listener always hears once at once, with the cached bitmap or with null.
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }
        // Another caller for the same key joins the running request instead of starting a second.
        List<ImageContainer> containers = waiting.get(cacheKey);
        if (containers == null) {
            containers = new ArrayList<ImageContainer>();
            waiting.put(cacheKey, containers);
            Request<Bitmap> request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // Cached before listeners run, so a get made from a listener finds it.
                    imageCache.putBitmap(cacheKey, bitmap);
                    done(cacheKey, bitmap, null);
                }
            }, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    done(cacheKey, null, error);
                }
            });
            // Cached bytes are decoded rather than refetched; a network answer is kept in memory
            // only.
            request.setCachePolicy(Request.CACHE_FIRST | Request.CACHE_STORE);
            requestQueue.add(request);
            // Set after add; delivery is posted to the main looper, so it cannot run before this
            // line.
            container.request = request;
        } else {
            // Joiners share the first container's request, so cancelRequest can cancel it.
            container.request = containers.get(0).request;
        }
        containers.add(container);
        return container;
    }

    private void done(String cacheKey, Bitmap bitmap, VolleyError error) {
        // Removed first, so a later get for this key starts a fresh request.
        List<ImageContainer> containers = waiting.remove(cacheKey);
        // Null once every container has canceled.
        if (containers == null) {
            return;
        }
        for (ImageContainer container : containers) {
            // On error the bitmap is set to null.
            container.bitmap = bitmap;
            if (error == null) {
                container.listener.onResponse(container, false);
            } else {
                container.listener.onErrorResponse(error);
            }
        }
    }

    /**
     * One caller's hold on an image load.
     */
    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private final String cacheKey;
        private final ImageListener listener;
        private Request<?> request;

        private ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /**
         * This container gets no more calls; the request is canceled once no container waits on it.
         */
        public void cancelRequest() {
            List<ImageContainer> containers = waiting.get(cacheKey);
            // Only the last container to leave cancels; the others keep the shared request
            // running.
            if (containers != null && containers.remove(this) && containers.isEmpty()) {
                waiting.remove(cacheKey);
                request.cancel();
            }
        }
    }
}
