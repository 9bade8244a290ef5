/*
 * Parses a login response into a LoginEntity. The result key supplies the state and message is
 * required. The raw data string is copied into the shared Constants.LoginData field whether or not
 * login succeeded. When entity.success is set, mobileUser is mapped onto a new UserEntity. id,
 * name, phone, libraryCode and userType each have their own try. photo, readerType,
 * departmentName, departmentId and gender are required, and a missing one calls error().
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.sheguan.entity.UserEntity;
import com.alvara.shenguan.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonParser {
	public String json;
	private String TAG = "LoginJsonParser";

	public void setJson(String json) {
		this.json = json;
	}

	public LoginEntity parser() {
		LoginEntity entity = new LoginEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);

			String status = jsonObject.getString("result");
			Log.e("status", status);
			entity.setState(status);
			entity.msg = jsonObject.getString("message");
			try {
				// This runs before the success check, so a failed login still overwrites LoginData
				// whenever the response carries data.
				Constants.LoginData = jsonObject.getString("data");
				Log.e("loginData", Constants.LoginData);
			} catch (Exception e) {
			
			}
			// 将json解析到entity里
			if (entity.success) {
				try {
					JSONObject userObject = jsonObject.getJSONObject("mobileUser");
					// l_user is created before any field is read. If a later required key is
					// missing, the entity keeps a partly filled user alongside the error() call.
					entity.l_user = new UserEntity();
				
					
						try{
						entity.l_user.id = (userObject.getString("id"));
						}catch(Exception e){
							
						}
						try{
						entity.l_user.userName = (userObject.getString("name"));
						}catch(Exception e){
							
						}
						try{
						entity.l_user.phone = (userObject.getString("phone"));
						}catch(Exception e){
							
						}
					
					
						try{
							entity.l_user.libraryCode = (userObject.getString("libraryCode"));
							
							
							Log.e("libraryCode", userObject.getString("libraryCode"));
							}catch(Exception e){
								
							}
							try{
							entity.l_user.userType= (userObject.getString("userType"));
							}catch(Exception e){
								
							}
							// Literal "null" text in three casings is normalized to empty for
							// libraryCode, phone, photo and o_organType.
							if(entity.l_user.libraryCode.equals("null") || entity.l_user.libraryCode.equals("NULL")||entity.l_user.libraryCode.equals("Null")){
								entity.l_user.libraryCode ="";
							}
					
						if(entity.l_user.phone.equals("null") || entity.l_user.phone.equals("NULL")||entity.l_user.phone.equals("Null")){
							entity.l_user.phone ="";
						}
						
				
						entity.l_user.photo= (userObject.getString("photo"));
					
						
				
				if(entity.l_user.photo.equals("null") || entity.l_user.photo.equals("NULL")||entity.l_user.photo.equals("Null")){
					entity.l_user.photo ="";
				}
				
				
				
				// readerType is stored twice: into o_organType, which gets the null-text cleanup,
				// and raw into readerType further down.
				entity.l_user.o_organType= (userObject.getString("readerType"));
			
				
		
		if(entity.l_user.o_organType.equals("null") || entity.l_user.o_organType.equals("NULL")||entity.l_user.o_organType.equals("Null")){
			entity.l_user.o_organType ="";
		}
		entity.l_user.o_organName = (userObject.getString("departmentName"));

		entity.l_user.o_id = (userObject.getString("departmentId"));

		entity.l_user.readerType = userObject.getString("readerType");
		
		String gender = userObject.getString("gender");
		// o_parentOrgan is reset to empty, then set from gender. The value L17_2 gives one fixed
		// label, and any other value, including an empty string, gives the other.
		entity.l_user.o_parentOrgan ="";
		if(gender!=null){
			if(gender.equals("L17_2")){
				entity.l_user.o_parentOrgan ="女";
			}else{
				entity.l_user.o_parentOrgan ="男";
			}
		}
				
			
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
					entity.error();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
