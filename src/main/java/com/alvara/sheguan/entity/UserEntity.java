package com.alvara.sheguan.entity;

import android.graphics.Bitmap;

/**
 * The signed-in user. o_id is the user's department (organisation) id, o_parentOrgan holds the
 * gender label (男/女).
 */
public class UserEntity {
	public String id;
	public String userName;
	public String phone;
	public String photo;
	public String readerType;
	public String userType;
	public String o_organType;
	public String o_id;
	public String o_organName;
	public String o_parentOrgan;
	public String libraryCode;
	public String o_organCode;
	public Bitmap bitmapPhoto;
}
