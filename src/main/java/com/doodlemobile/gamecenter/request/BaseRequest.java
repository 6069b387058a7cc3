/*
 * Base for game-center requests: a subclass fills the prepared POST in buildRequest and reads the
 * server reply in handleResponse, with status and responseMessage holding the protocol result.
 */
package com.doodlemobile.gamecenter.request;

import org.apache.http.client.methods.HttpPost;

public abstract class BaseRequest {
	// The service address is a setting: the system property gamecenter.url, or the default host.
	private static String baseUrl = System.getProperty("gamecenter.url", "http://m.gamecenter.example:8080/");
	private String name = null;
	protected HttpPost httpPost = null;
	
	public int status;					//protocol result
	public String responseMessage;
	
	public abstract HttpPost buildRequest();
	public abstract boolean handleResponse(Response response);
	
	public BaseRequest(){
		// Built once per object, so each request object posts to this same servlet path and only
		// its entity changes.
		httpPost = new HttpPost(baseUrl + "dm/DoodleMobileServlert2");
	}
	
	protected final void setName(String name){
		this.name = name;
	}
	public final String getName(){
		return name;
	}
	
	public int getConnectTimeout() {
		return 20000;
	}
	
	public int getReadTimeout() {
		return 20000;
	}
}
