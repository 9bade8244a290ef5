package com.alvara.sheguan.entity;

/** One hot search word. */
public class HotTagEntity {
	public String id;
	public String hotKeyWord;
	public String hotKeyNumber;
}
