/*
 * Builds the queryscore call to the game center and applies its reply. buildRequest gathers
 * device, app and user identifiers into a JSON object, encrypts both the API name and that JSON
 * with DesCipher, and posts them as form fields. On an OK reply, handleResponse stores the
 * returned score and passes the feature and all timestamps, the feature filename and the facebook
 * id to Timestamps and UserData.
 */
package com.doodlemobile.gamecenter.request;

import android.content.Context;
import android.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.data.Timestamps;
import com.doodlemobile.gamecenter.data.UserData;
import com.doodlemobile.gamecenter.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class QueryScoreRequest extends BaseRequest {
	private Context context;
	private JSONArray responseData = null;
	
	/**
	 * Null until handleResponse succeeds, and still null if the reply has no score entry.
	 */
	public String score = null;
	
	public QueryScoreRequest(Context context) {
		this.context = context;
		this.setName("QueryScore");
	}
	
	@Override
	public final HttpPost buildRequest() {

		Log.w("QueryScore", "appid: " + DoodleMobile.getAppId(context));

		JSONObject params = new JSONObject();
		try {
			params.put("mac-address", DoodleMobileSettings.getInstance(context).getMacAddress());
			DoodleMobileSettings.getInstance(context);
			params.put("device", DoodleMobileSettings.getDevice());
			DoodleMobileSettings.getInstance(context);
			params.put("version", DoodleMobileSettings.getVersion());
			params.put("app-id", DoodleMobile.getAppId(context));
			params.put("user-id", UserData.getUserId());
			
			// facebook-id is sent only when one is known, so the key is absent for users without
			// one.
			if (UserData.getFacebookId() != null) {
				params.put("facebook-id",UserData.getFacebookId());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("api", DesCipher.encrypt("queryscore")));
		nameValuePairs.add(new BasicNameValuePair("param", DesCipher.encrypt(params.toString())));
		// A fixed, unencrypted marker sent alongside the two encrypted fields.
		nameValuePairs.add(new BasicNameValuePair("cipher","ciphered"));

		DebugLog.log("QueryDoodleID param: " + params.toString());
		
		try {
			// The POST built in BaseRequest is reused, so calling buildRequest again replaces its
			// form entity.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return httpPost;
	}

	@Override
	public final boolean handleResponse(Response response) {

		try {
			if (response.getCode() == ResultCode.OK) {
				JSONObject dict = response.getData();
				
				try {
					score = (String)  dict.get("score");
					
					// A missing feature-timestamp makes this unboxing throw; the catch below then
					// returns false after score has already been set.
					long timestamp_remote  = (Long) dict.get("feature-timestamp");
					Timestamps.setFeatureTimestamp(timestamp_remote);
					
					if(dict.containsKey("feature-filename")){
						String filename = (String)  dict.get("feature-filename");
						if(filename != null){
							UserData.setFeatureFilename(filename);
						}
					}
					if(dict.containsKey("facebook-id")){
						UserData.setFacebookId((String)  dict.get("facebook-id"));
					}
					
					long timestamp_all = (Long) dict.get("all-timestamp");
					Timestamps.setAllTimestamp(timestamp_all);
					
			        return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// Any non-OK code is recorded as FAILED in status, so the server's own code is not
				// kept.
				this.status = ResultCode.FAILED;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
