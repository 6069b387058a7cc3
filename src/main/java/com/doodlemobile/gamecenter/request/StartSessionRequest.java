/*
 * Opens a session with the game center and copies the server's account and catalog data into local
 * state. buildRequest sends the app id, device details and, if known, the facebook id as encrypted
 * form fields under the onstartsession API name. On an OK reply, handleResponse stores the user id
 * (saving UserData), the nickname, the timestamps, the level and XP values, and the game, company
 * and link details. Connect and read each wait up to 60000 instead of the base 20000.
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

public final class StartSessionRequest extends BaseRequest {
	private Context context;
	private JSONArray responseData = null;

	public StartSessionRequest(Context context) {
		this.context = context;
		this.setName("OnStartSession");
	}

	@Override
	public final HttpPost buildRequest() {
		JSONObject params = new JSONObject();
		try {
			// Unlike QueryScoreRequest, no user-id is sent; this class learns the id from the
			// reply.
			params.put("app-id", DoodleMobile.getAppId(context));
			params.put("mac-address", DoodleMobileSettings.getInstance(context).getMacAddress());
			DoodleMobileSettings.getInstance(context);
			params.put("device", DoodleMobileSettings.getDevice());
			
			DoodleMobileSettings.getInstance(context);
			params.put("version", DoodleMobileSettings.getVersion());
			
			if (UserData.getFacebookId() != null) {
				params.put("facebook-id",UserData.getFacebookId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("api", DesCipher.encrypt("onstartsession")));
		nameValuePairs.add(new BasicNameValuePair("param", DesCipher.encrypt(params.toString())));
		nameValuePairs.add(new BasicNameValuePair("cipher","ciphered"));
		
		DebugLog.log("OnStartSession param: " + params.toString());
		
		try {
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
					String user_id = (String)  dict.get("user-id");
					// Only a non-null id overwrites the stored one, and save runs right after it
					// is set, before any of the fields below are updated.
					if(user_id != null){
						UserData.setUserId(user_id);
						UserData.save();
					}
					
					String user_nickname = (String)  dict.get("user-nickname");
					if(user_nickname != null){
						UserData.setNickname(user_nickname);
					}
					
					if (dict.containsKey("user-headicon-timestamp")) {
						Timestamps.setHeadIconTimestamp((Long) dict.get("user-headicon-timestamp")); // avatar timestamp
					}
					
					// A missing facebook-id clears the stored value, whereas QueryScoreRequest
					// leaves it untouched in that case.
					if (dict.containsKey("facebook-id")) {
						UserData.setFacebookId((String) dict.get("facebook-id"));
					}else{
						UserData.setFacebookId(null);
					}
					
					// Required: if feature-timestamp or all-timestamp is absent, unboxing null
					// throws and the method returns false, and the fields already written above
					// keep their new values.
					long timestamp_remote = (Long) dict.get("feature-timestamp");
					Timestamps.setFeatureTimestamp(timestamp_remote);
					if(dict.containsKey("feature-filename")){
						String filename = (String)  dict.get("feature-filename");
						if(filename != null){
							UserData.setFeatureFilename(filename);
						}
						Log.d("OnStartSession---------------", "------------+"+(String)  dict.get("feature-filename"));
					}
					

					long timestamp_all = (Long) dict.get("all-timestamp");
					Timestamps.setAllTimestamp(timestamp_all);
					
					// The remaining keys are optional and each is applied only when present; for
					// the numeric ones, a key present with a null value would still throw on
					// unboxing, while string values, including null, go straight to UserData.
					if(dict.containsKey("query-user-level")){
						long query_user_level = (Long) dict.get("query-user-level");
						UserData.setLevel(query_user_level);
					}
					
					if(dict.containsKey("query-user-xp")){
						long query_user_xp = (Long) dict.get("query-user-xp");
						UserData.setXp(query_user_xp);
					}
					
					if(dict.containsKey("query-user-nextxp")){
						long query_user_nextxp = (Long) dict.get("query-user-nextxp");
						UserData.setNextXp(query_user_nextxp);
					}
					
					if(dict.containsKey("query-user-totalxp")){
						long query_user_totalxp = (Long) dict.get("query-user-totalxp");
						UserData.setTotalXp(query_user_totalxp);
					}
					
					if(dict.containsKey("game-name")){
						String game_name = (String) dict.get("game-name");
						UserData.setGameName(game_name);
					}
					
					if(dict.containsKey("company-name")){
						String company_name = (String) dict.get("company-name");
						UserData.setCompanyName(company_name);
					}
					
					if(dict.containsKey("imageuri")){
						String imageuri = (String) dict.get("imageuri");
						UserData.setImageUri(imageuri);
					}
					
					if(dict.containsKey("marketuri")){
						String marketuri = (String) dict.get("marketuri");
						UserData.setMarketUri(marketuri);
					}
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
	
	@Override
	public final int getConnectTimeout() {
		// Session start gets 60000 for both connect and read, three times the 20000 default in
		// BaseRequest.
		return 60000;
	}
	
	@Override
	public final int getReadTimeout() {
		return 60000;
	}
}
