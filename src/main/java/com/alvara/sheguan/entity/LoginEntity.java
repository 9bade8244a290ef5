/*
 * A login result: the shared response header plus the signed-in user in l_user.
 */
package com.alvara.sheguan.entity;

public class LoginEntity extends HttpRequestEntity {
	public UserEntity l_user;
}
