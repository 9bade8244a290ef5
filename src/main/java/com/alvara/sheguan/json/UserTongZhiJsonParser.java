/*
 * Parses a paged notification response into a UserTongZhiListEntity, with pageNum, totalPageNum
 * and list at the top level rather than under data. status and msg are optional, and setState runs
 * only when status is present. The page keys and list are required regardless of status, and a
 * missing one calls error(). Each entry's title, content and createDate are read in separate
 * tries, so a missing field leaves that part unset but the entry is still added.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.UserTongZhiEntity;
import com.alvara.sheguan.entity.UserTongZhiListEntity;
import com.alvara.shenguan.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTongZhiJsonParser {
	public String json;
	private String TAG = "UserTongZhiJsonParser";
	
	public void setJson(String json){
		this.json = json;
	}
	
	public UserTongZhiListEntity parser(){
		UserTongZhiListEntity entity = new UserTongZhiListEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = null;
			
				try{
					status = jsonObject.getString("status");
					
					entity.setState(status);
				}catch(Exception e){
					
				}
			
			try{
				entity.msg = jsonObject.getString("msg");
			}catch(Exception e){
				
			}
			
			
				entity.pageNum = jsonObject.getString("pageNum");
				Log.e("pageNum", jsonObject.getString("pageNum"));
				entity.totalPageNum = jsonObject.getString("totalPageNum");
				Log.e("totalPageNum", jsonObject.getString("totalPageNum"));
				// The new list is assigned only after both page keys parse. If either is missing,
				// entity.list keeps whatever the entity started with.
				entity.list = new ArrayList<>();
				// hasNextPage comes from comparing the two strings. pageNum "3" with totalPageNum
				// "3" gives false, and "2" with "3" gives true.
				if(entity.pageNum.equals(entity.totalPageNum)){
					entity.hasNextPage = false;
				}else{
					entity.hasNextPage = true;
				}
				
				JSONArray gonggaoArray = jsonObject.getJSONArray("list");
				Log.e("gonggaoArray", gonggaoArray.toString());
				if(gonggaoArray.length() != 0){
					int size = gonggaoArray.length();
					for (int i = 0; i < size; i++) {
						UserTongZhiEntity gonggaoEntity = new UserTongZhiEntity();
						JSONObject gonggaoObj = gonggaoArray.getJSONObject(i);
						
						try{
							gonggaoEntity.setTitle(gonggaoObj.getString("title"));
							Log.e("title", gonggaoObj.getString("title"));
						}catch(Exception e){
							
						}
						try{
							gonggaoEntity.setContent(gonggaoObj.getString("content"));
							Log.e("content", gonggaoObj.getString("content"));
						}catch(Exception e){
							
						}
						try{
							String creatData = gonggaoObj.getString("createDate");
							Log.e("createDate", gonggaoObj.getString("createDate"));
							// If reading createDate or converting it through TimeUtils.getStrTime
							// fails, the entry is added without a create date.
							String strTime = TimeUtils.getStrTime(creatData);
							gonggaoEntity.setCreateDate(strTime);
						
						}catch(Exception e){
							
						}
						
						entity.list.add(gonggaoEntity);
					}
				}
			} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
			}
		return entity;
		}
		}
