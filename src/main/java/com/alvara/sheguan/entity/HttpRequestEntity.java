package com.alvara.sheguan.entity;

import com.alvara.shenguan.utils.Constants;

import java.io.Serializable;
import java.util.List;

/**
 * Response header shared by every request result. The server answers with a "status" (or
 * "result") of "1" for success and "0" for failure.
 */
public class HttpRequestEntity implements Serializable {
	public boolean success;
	public String msg;
	public String resultCode;
	public String data;
	public String result;
	public List<BookHuanDengEntity> huandenglist;

	public void setState(String status) {
		success = "1".equals(status);
	}

	/**
	 * Marks the request as failed: network failure or an answer that could not be parsed.
	 */
	public void error() {
		success = false;
		msg = Constants.MESSAGE_REQUEST_ERROR;
	}
}
