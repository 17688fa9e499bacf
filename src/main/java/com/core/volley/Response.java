package com.core.volley;

/**
 * Exposes the interface, wrapping and storing the result of response data parsing.
 */
public class Response<T> {

    public static interface Listener<T> {
        public void onResponse(T paramT);
    }

    public static interface ErrorListener {
        public void onErrorResponse(VolleyError paramVolleyError);
    }

    /**
     * On success, error is null. On error, both result and cacheEntry are null.
     */
    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;
    /**
     * Unlike the other fields this one is mutable, and it defaults to false.
     */
    public boolean intermediate = false;

    /**
     * Returns a successful response containing result and cache information.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /**
     * Creates an error response with given VolleyError information
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * Creates success response with extra information
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }
    public boolean isSuccess()
    {
      // Success depends only on error being null, so success(null, entry) counts as successful
      // with a null result.
      return this.error == null;
    }

}
