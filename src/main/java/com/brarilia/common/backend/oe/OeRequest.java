package com.brarilia.common.backend.oe;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A request to the backend whose body is the payload as JSON and whose answer is parsed into the given class.
 */
public class OeRequest<T> extends JsonRequest<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> responseClass;

    public OeRequest(int method, String url, Object payload, Class<T> responseClass,
                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, payload == null ? null : GSON.toJson(payload), listener, errorListener);
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(GSON.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
