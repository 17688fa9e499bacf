package com.core.volley;

/**
 * Interface responsible for delivering parsed responses.
 */
public interface ResponseDelivery {

    /**
     * Delivers a response
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * Delivers a response together with a runnable
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Error response
     */
    public void postError(Request<?> request, VolleyError err);
}
