package com.core.volley;

/**
 * Subclass of NetworkError, so handlers for NetworkError also receive it.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }
    public NoConnectionError(Throwable mThrowable){
        super(mThrowable);
    }
}
