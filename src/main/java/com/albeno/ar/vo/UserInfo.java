/*
 * Builds a user record from a JSON object after initFields sets the defaults: empty strings, sex
 * -1 and code 1. Each key is read only when present. A JSONException stops the reads after it and
 * is printed, so fields not yet read keep their defaults.
 */
package com.albeno.ar.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = 5611488328918388303L;
	
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_WEICHAT = 1;
	public static final int TYPE_TECENT = 4;
	public static final int TYPE_WEIBO = 5;
	public static final String UID = "uid";
	public static final String TOKEN = "token";
	public String userId;
	public String passwd;
	public String name;
	public int sex;
	public String logo;
	public int code;
	
	public UserInfo(JSONObject jsonUserInfo){
		
		initFields();
		
		try {
			if(jsonUserInfo.has("app_user_id"))
			{	userId = jsonUserInfo.getString("app_user_id");}
			if(jsonUserInfo.has("passwd"))
			{	passwd = jsonUserInfo.getString("passwd");}
			if(jsonUserInfo.has("name")){
				name = jsonUserInfo.getString("name");
				// The name is URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b". A
				// malformed escape such as a lone % throws IllegalArgumentException, which the
				// JSONException catch does not handle.
				name = urlDecode(name);
				}
			if(jsonUserInfo.has("sex")){
			   // sex and code are parsed only when their text is non-empty, so an empty value
			   // keeps the default (-1 or 1) instead of failing getInt. Non-numeric text still
			   // throws JSONException and ends parsing.
			   if(!TextUtils.isEmpty(jsonUserInfo.getString("sex"))){
				   sex = jsonUserInfo.getInt("sex");
			   }
			}
			if(jsonUserInfo.has("logo_url"))
			{	logo = jsonUserInfo.getString("logo_url");}
			if(jsonUserInfo.has("code")){
			  if(!TextUtils.isEmpty(jsonUserInfo.getString("code"))){
				code = jsonUserInfo.getInt("code");
			  }
			}
			
		} catch (JSONException e) {e.printStackTrace();}
		
	}
	
	private void initFields(){
		
		userId = "";
		passwd = "";
		name = "";
		sex = -1;
		logo = "";
		code = 1;
	}
	
	/**
	 * If UTF-8 is reported unsupported, the input is returned undecoded.
	 */
	private String urlDecode(String string) {
		try {
			return URLDecoder.decode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}	
}
