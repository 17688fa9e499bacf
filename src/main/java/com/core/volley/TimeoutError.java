package com.core.volley;

/**
 * Adds no fields, so callers can tell it apart only by its type.
 */
public class TimeoutError extends VolleyError { }
