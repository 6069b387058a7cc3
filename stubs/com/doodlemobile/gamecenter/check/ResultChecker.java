package com.doodlemobile.gamecenter.check;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.doodlemobile.gamecenter.request.BaseRequest;
import com.doodlemobile.gamecenter.request.Response;
import com.doodlemobile.gamecenter.request.ResultCode;

/**
 * Stand-in for the game-center SDK's request runner: it posts the request, reads the JSON reply
 * ({"code": n, "data": {...}}) into a Response and hands it to the request. It answers the request's
 * status, or UNKNOWN when the service could not be reached or its reply not read. It speaks plain
 * HTTP only, so Android's own older org.apache.http classes are never touched.
 */
public final class ResultChecker {
	public static int check(BaseRequest request) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(request.getConnectTimeout())
				.setSocketTimeout(request.getReadTimeout()).build();
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
				CloseableHttpResponse reply = client.execute(request.buildRequest())) {
			JSONObject body = (JSONObject) new JSONParser().parse(EntityUtils.toString(reply.getEntity(), "utf-8"));
			request.handleResponse(new Response(((Number) body.get("code")).intValue(), (JSONObject) body.get("data")));
			return request.status;
		} catch (Exception e) {
			return ResultCode.UNKNOWN;
		}
	}
}
