/*
 * A Volley request that sends any object as a POST body, serialized with Gson, and turns the reply
 * bytes into an instance of the given class. The constructor serializes the body at once, so later
 * changes to that object are not sent. parseNetworkResponse runs when the reply arrives and gives
 * Volley either the parsed object or a ParseError; Volley then calls the matching listener.
 */
package com.brarilia.optimizer.support;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * POSTs the body as JSON and reads the answer as the given class (both with Gson).
 */
public class SupportRequest<T> extends JsonRequest<T> {
    private final Class<T> responseClass;

    public SupportRequest(String url, Object body, Class<T> responseClass, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        super(Method.POST, url, new Gson().toJson(body), listener, errorListener);
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, and uses UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new Gson().fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
