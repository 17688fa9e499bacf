package com.core.volley;

/**
 * An interface for performing requests.
 */
public interface Network {

    /**
     * Make a request
     *
     * @param request a {@code Request} to send over the network
     * @return {@link NetworkResponse}
     * @throws {@link VolleyError}
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
