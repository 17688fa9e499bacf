package com.core.module.http;

/**
 * 类名称：异步请求结果返回
 */
public interface ResultInterface<T> {
    /**
     * 成功时
     * 
     * @param response
     *            返回结果
     */
    public void onSuccess(T response);

    /**
     * 错误时
     * 
     * @param errorMsg
     *            错误信息
     */
    public void onError(T errorMsg);
}
