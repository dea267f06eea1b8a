/*
 * Builds on Volley's JsonRequest. A shared Gson turns the payload into the JSON body once, at
 * construction. parseNetworkResponse uses the same Gson to read the answer into responseClass. The
 * first constructor takes any HTTP method and keeps Volley's default headers. The second always
 * sends PUT and uses the caller's headers. A decoding or parsing failure reaches the error
 * listener as a ParseError.
 */
package com.brarilia.common.backend.oe;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request to the backend whose body is the payload as JSON and whose answer is parsed into the given class.
 */
public class OeRequest<T> extends JsonRequest<T> {
    /**
     * Gson instances are thread-safe, so one instance serves every request.
     */
    private static final Gson GSON = new Gson();
    private final Class<T> responseClass;
    private final Map<String, String> headers;

    public OeRequest(int method, String url, Object payload, Class<T> responseClass,
                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null payload gives a request with no body.
        super(method, url, payload == null ? null : GSON.toJson(payload), listener, errorListener);
        this.responseClass = responseClass;
        this.headers = null;
    }

    /**
     * An update (PUT) sent with the given headers.
     */
    public OeRequest(String url, Map<String, String> headers, Object payload, Class<T> responseClass,
                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, payload == null ? null : GSON.toJson(payload), listener, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The given headers replace the defaults entirely; they are not merged with them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to PROTOCOL_CHARSET
            // when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // The cache entry is built from the response headers. An empty body parses to null and
            // is still delivered as a success.
            return Response.success(GSON.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
