package com.alvara.sheguan.entity;

import java.io.Serializable;

/** One banner picture of the home page. */
public class BookHuanDengEntity implements Serializable {
	public String photoUrl;
	public boolean isBanner;
}
