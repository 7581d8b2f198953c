/*
 * Builds, when constructed, a JSON body of the common header plus the device's model, OS and SDK
 * version, locale, timezone offset, network type and rooted flag, and posts it to /startup. It
 * stores nothing, so handling the answer only decides whether the server took it.
 */
package com.nd.analytics.obf;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the server at each start which device and app version runs. */
final class StartupRequest extends UploadRequest {
	static final int ACTION = 1;
	private byte[] body;

	StartupRequest(Context context) {
		try {
			JSONObject json = header();
			// header already put AppConfig.deviceId under this key, and JSONObject.put replaces
			// it, so DeviceInfo's value is the one sent.
			json.put("deviceId", DeviceInfo.getDeviceId());
			json.put("model", DeviceInfo.getDeviceModel());
			json.put("osVersion", DeviceInfo.getOsVersion());
			json.put("sdkVersion", DeviceInfo.getSdkVersion());
			json.put("locale", DeviceInfo.getLocale());
			json.put("timezone", DeviceInfo.getTimezoneOffsetMinutes());
			json.put("netmode", DeviceInfo.getNetworkType());
			json.put("rooted", DeviceInfo.isRooted());
			body = json.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			// If building the JSON fails, body stays null and getBody returns null, which
			// UploadRequest reads as nothing to send.
			e.printStackTrace();
		}
	}

	@Override
	String getUrl() {
		return AppConfig.serverUrl() + "/startup";
	}

	@Override
	byte[] getBody() {
		return body;
	}

	@Override
	boolean handleResponse(byte[] response) {
		return accepted(response, body);
	}

	@Override
	int getAction() {
		return ACTION;
	}
}
