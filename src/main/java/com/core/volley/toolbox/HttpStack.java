package com.core.volley.toolbox;

import com.core.volley.AuthFailureError;
import com.core.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
	/* 根据给定的参数执行http请求 */
    public HttpResponse performRequest(Request<?> request,
			Map<String, String> headers) throws IOException, AuthFailureError;
}
