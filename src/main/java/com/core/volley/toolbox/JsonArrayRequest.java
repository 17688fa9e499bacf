package com.core.volley.toolbox;

import com.core.volley.NetworkResponse;
import com.core.volley.ParseError;
import com.core.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request for retrieving a JSONArray response body at a given URL.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {
    /**
     * Creates a new request.
     * @param url URL to fetch the JSON at
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
        // Always a GET with no request body; the JSON is only read from the response.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset that HttpHeaderParser takes from the response
            // headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the same response headers.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding and JSON failures reach the error listener as a ParseError instead of
            // being thrown.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
