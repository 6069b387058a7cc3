package com.doodlemobile.gamecenter.request;

import org.json.simple.JSONObject;

/**
 * A reply of the game-center service: its code and its data.
 */
public final class Response {
	private final int code;
	private final JSONObject data;

	public Response(int code, JSONObject data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public JSONObject getData() {
		return data;
	}
}
