/*
 * Carries the fields of a phone registration reply read from a JSON object. Both constructors
 * first set every field to the empty string, so a key missing from the JSON leaves its field empty
 * rather than null.
 */
package com.albeno.ar.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistInfo {

    public String status;
    public String utcTt;
    public String expired;
    public String scLeft;
    public String code;
    public String msg;
    
    private void initFields(){
        status = "";
        utcTt = "";
        expired = "";
        scLeft = "";
        code = "";
        msg = "";
    }
    
    public PhoneRegistInfo() {
        initFields();
    }
    
    public PhoneRegistInfo(JSONObject json){
        
        initFields();
        // Each key is read only when present. A JSONException from any read stops the reads after
        // it, so those fields keep their empty default. The exception is printed and not rethrown.
        try {
            if (json.has("status"))
                status = json.getString("status");
            
            if (json.has("utc_tt"))
                utcTt = json.getString("utc_tt");
            
            if (json.has("expired"))
                expired = json.getString("expired");
            
            if (json.has("sc_left"))
                scLeft = json.getString("sc_left");
            
            if (json.has("code"))
                code = json.getString("code");
            
            if (json.has("msg"))
                msg = json.getString("msg");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public String toString(){
        
        // Only utcTt, expired and scLeft are reported; status, code and msg are left out of the
        // text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("utctt = " + utcTt + ";");
        buffer.append("expired = " + expired + ";");
        buffer.append("scleft = " + scLeft + ";");
    
        return buffer.toString();
    }
}
