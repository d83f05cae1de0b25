/*
 * Base for the app's JSON requests: it fills the URL from the parameter map through
 * StringUtil.replaceURLParams before GsonRequest sees it, and keeps that same map for subclasses
 * such as FileUploadRequest to read.
 */
package net.peldanix.net;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.peldanix.support.StringUtil;

import org.jetbrains.annotations.NotNull;

public abstract class FARequest<T> extends GsonRequest<T> {

    @NotNull
    protected final HashMap<String,Object> requestParameters;
    protected Response<T> response;

    public FARequest(int method, String url, TypeToken<T> token, WebServiceListener<T> listener, Map<String, String> headers, @NotNull HashMap<String, Object> requestParameters) {
        super(method, StringUtil.replaceURLParams(url, requestParameters), token, null, listener);
        this.requestParameters = requestParameters;
    }

}
