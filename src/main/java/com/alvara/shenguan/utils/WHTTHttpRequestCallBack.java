package com.alvara.shenguan.utils;

/**
 * 网络请求回调
 *
 */
public interface WHTTHttpRequestCallBack {
	/**
	 * 请求的服务器响应返回结果
	 */
	void result(Object result);
}
