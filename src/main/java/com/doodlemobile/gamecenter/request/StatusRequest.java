package com.doodlemobile.gamecenter.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

import android.content.Context;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;

/**
 * Asks the game-center service whether a request of a type (the game sends its best score) is
 * allowed; status becomes ALLOWED or DENIED from the reply.
 */
public final class StatusRequest extends BaseRequest {
	private Context context;
	private int type;

	public StatusRequest(Context context, int type) {
		this.context = context;
		this.type = type;
		this.setName("Status");
	}

	@Override
	public final HttpPost buildRequest() {
		JSONObject params = new JSONObject();
		params.put("app-id", DoodleMobile.getAppId(context));
		params.put("mac-address", DoodleMobileSettings.getInstance(context).getMacAddress());
		params.put("type", type);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("api", DesCipher.encrypt("status")));
		nameValuePairs.add(new BasicNameValuePair("param", DesCipher.encrypt(params.toString())));
		nameValuePairs.add(new BasicNameValuePair("cipher", "ciphered"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	@Override
	public final boolean handleResponse(Response response) {
		boolean allowed = response.getCode() == ResultCode.OK && Boolean.TRUE.equals(response.getData().get("allowed"));
		this.status = allowed ? ResultCode.ALLOWED : ResultCode.DENIED;
		return allowed;
	}
}
