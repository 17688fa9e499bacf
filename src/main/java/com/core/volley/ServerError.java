package com.core.volley;

/**
 * Exception style class encapsulating Server errors
 */
public class ServerError extends VolleyError {
    /**
     * Keeps the NetworkResponse for callers that inspect it. The no-argument form carries none.
     */
    public ServerError(NetworkResponse response) { super(response); }

    public ServerError() {
        super();
    }
}
