/*
 * Parses the JSON role string given to MainActivity's role methods into public fields for the SDK.
 */
package com.privozo.afksummer;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfRoleInfo {

    public String account_id;
    public String role_id;
    public String level;
    public String role_name;
    public String create_time;
    public String serverId;
    public String serverName;
    public String vip;
    public String guildName;

    public String leaveTime;

    public void init(String data)
    {
        try{
            // All ten keys are required. The first missing one throws, leaving its field and the
            // later ones null, and the error is only printed.
            JSONObject json = new JSONObject(data);
            this.role_id = json.getString("ucid");
            this.level = json.getString("level");
            this.role_name = json.getString("userName");
            this.serverId = json.getString("serverId");
            this.serverName = json.getString("serverName");
            this.guildName = json.getString("guildName");
            this.vip = json.getString("vip");
            this.create_time = json.getString("createTime");
            this.account_id = json.getString("accountId");
            this.leaveTime = json.getString("leaveTime");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
