/*
 * Parses the JSON string given to MainActivity.pay into public fields that are passed on to the
 * SDK's pay call.
 */
package com.privozo.afksummer;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfPayInfo {

    public String product_id;
    public String sku;
    public String productName;
    public String productDesc;
    public String order_id;
    public String ext;
    public String amt;
    public String notice_url;

    public String role_id;
    public String role_name;
    public String level;
    public String vip;
    public String serverId;
    public String serverName;


    public void init(String data)
    {
        try{
            // Keys c, e and f are optional and leave their fields null when absent. Every other
            // key is required, and the first one missing stops parsing, so later fields stay null
            // and the error is only printed.
            JSONObject json = new JSONObject(data);
            this.product_id = json.getString("a");
            if(json.has("c"))this.order_id = json.getString("c");
            this.sku = json.getString("q");
            this.productName = json.getString("productName");
            this.productDesc = json.getString("productDesc");
            // The role id is read from "ucid" and the role name from "userName".
            this.role_id = json.getString("ucid");
            this.role_name = json.getString("userName");
            this.level = json.getString("level");
            this.vip = json.getString("vip");
            this.amt = json.getString("d");
            this.serverId = json.getString("serverId");
            this.serverName = json.getString("serverName");
            if(json.has("e"))this.ext = json.getString("e");
            if(json.has("f"))this.notice_url = json.getString("f");

            // Logged only when every required key has parsed.
            Log.d("Unity", "payData:" + data);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
