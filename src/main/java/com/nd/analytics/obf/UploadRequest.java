package com.nd.analytics.obf;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** One post to the analytics server, as HttpSender.upload sends it. The body is plain JSON. */
abstract class UploadRequest {
	abstract String getUrl();

	/** null when there is nothing to send. */
	abstract byte[] getBody();

	/** Takes the answer to a 2xx post; true when the server took the request. */
	abstract boolean handleResponse(byte[] response);

	abstract int getAction();

	/**
	 * The server answers {"ok":true,"bytes":n} with the number of bytes it read, so a body that did
	 * not arrive whole counts as not taken.
	 */
	static boolean accepted(byte[] response, byte[] body) {
		try {
			JSONObject answer = new JSONObject(new String(response, StandardCharsets.UTF_8));
			return answer.optBoolean("ok") && answer.optLong("bytes", -1) == body.length;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The facts that every request names its sender by. */
	static JSONObject header() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appId", AppConfig.appId);
		json.put("appKey", AppConfig.appKey);
		json.put("appVersion", DeviceInfo.getAppVersion());
		json.put("deviceId", AppConfig.deviceId);
		return json;
	}
}
