/*
 * Turns a JSON response string into an HttpRequestEntity. Set the text with setJson, then call
 * parser(), which copies the top-level status, code and msg onto the entity and requires data to
 * hold a list array. Any missing or mistyped key routes the entity through error() instead.
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.HttpRequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBiJiJsonParser {
    private String TAG = "BookBiJiJsonParser";
    public String json;

    public void setJson(String json) {
        this.json = json;
    }

    public HttpRequestEntity parser() {
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            httpRequestEntity.setState(status);
            httpRequestEntity.resultCode = jsonObject.getString("code");
            httpRequestEntity.msg = jsonObject.getString("msg");

            JSONObject obj = jsonObject.getJSONObject("data");

            obj.getJSONArray("list");

            return httpRequestEntity;
        } catch (JSONException e) {
            e.printStackTrace();
            httpRequestEntity.error();
            return httpRequestEntity;
        }
    }

}
