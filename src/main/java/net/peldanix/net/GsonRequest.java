/*
 * Volley request that decodes a response body as JSON into the type from a TypeToken and hands the
 * result to a WebServiceListener. parseNetworkResponse runs first, decoding the body and storing
 * the Response. deliverResponse then reads that stored Response for its intermediate flag, so the
 * two share state in that order. All instances share one Gson that decodes UserTeamsData with its
 * own adapter and dates with DateDeserializer, which tries three text layouts.
 */
package net.peldanix.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import net.peldanix.model.UserTeamsData;

import org.jetbrains.annotations.NotNull;

class GsonRequest<T> extends Request<T> {
    /**
     * Static, so every request decodes with these same two adapters.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(UserTeamsData.class, new UserTeamsData.GSONAdapter())
            .registerTypeAdapter(Date.class, new DateDeserializer()).create();
    private final Type type;
    private final Map<String, String> headers;
    private final WebServiceListener<T> listener;
    private Response<T> response;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method Method type
     * @param url    URL of the request to make
     * @param token  Type token of the result, for Gson's reflection
     * @param headers Map of request headers
     * @param listener Receives the parsed result or the error
     */
    public GsonRequest(int method, String url, @NotNull TypeToken token,
                       Map<String, String> headers, WebServiceListener<T> listener) {
        // Null is passed as Volley's error listener because errors go to deliverError, which is
        // overridden.
        super(method, url, null);
        this.type = token.getType();
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without caller headers, Volley's defaults are sent.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // A null result reports false without reading the stored Response; otherwise the flag is
        // Volley's intermediate marker, set when a cached result is delivered ahead of a network
        // refresh.
        listener.onCompleted(response, response != null && this.response.intermediate);
    }

    @Override
    public void deliverError(VolleyError error) {
        error.printStackTrace();
        listener.onError(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(@NotNull NetworkResponse response) {
        try {
            // The charset comes from the Content-Type response header, with Volley's default when
            // the header names none.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Kept so deliverResponse can read its intermediate flag; the cache headers let Volley
            // store the reply.
            this.response = Response.success(
                    gson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));
            return this.response;

        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset or malformed JSON is turned into a ParseError, which goes to
            // onError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    static private class DateDeserializer implements JsonDeserializer<Date> {
        /**
         * SimpleDateFormat is not thread-safe: this one instance, shared by every parse, is used under its lock.
         */
        private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        static {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public @NotNull Date deserialize(@NotNull JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Date date;
            try {
                synchronized (format) {
                    date = format.parse(json.getAsString());
                }
            } catch (ParseException e) {
                try {
                    // Fallback without milliseconds; the new formatters here are local, so they
                    // need no lock, and they use the device's default time zone, not UTC.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
                }
                catch(ParseException e1) {
                    e1.printStackTrace();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(json.getAsString());
                    }
                    catch(ParseException e2) {
                        e2.printStackTrace();
                        // The error keeps the first failure as its cause, not the two fallback
                        // failures.
                        throw new JsonParseException(json.getAsString(), e);
                    }
                }
            }
            return date;
        }
    }
}
