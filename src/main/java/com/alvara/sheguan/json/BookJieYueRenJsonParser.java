/*
 * Reads only the response envelope into an HttpRequestEntity. After setJson supplies the text,
 * parser() passes status to setState, copies code and msg, and ignores any data section.
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.HttpRequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookJieYueRenJsonParser {
    private String TAG = "BookJieYueRenJsonParser";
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


        } catch (JSONException e) {
            e.printStackTrace();
            httpRequestEntity.error();
        }

        return httpRequestEntity;
    }

}
