/*
 * Posts a byte body over HTTP and keeps the response bytes for the request to parse. upload takes
 * the URL and body from an UploadRequest, calls post, and hands the response to handleResponse
 * only on a 2xx status. post connects directly, or through the system default HTTP proxy when the
 * active network is a non-wifi CDMA or WAP connection. Failures surface as status -1 rather than
 * exceptions.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpSender {
	private String url;

	private byte[] responseBody;

	public HttpSender(String url) {
		this.url = url;
	}

	private static final int connectTimeoutMs = 25000;

	private static final int readTimeoutMs = 15000;

	/**
	 * True only on a non-wifi network whose subtype contains "cdma" and has a default proxy host
	 * and port, or whose extra info contains "wap"; a null context or no active network gives
	 * false.
	 */
	private static boolean isMobileProxyNeeded(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return false;
		}
		if (!"wifi".equals(activeNetworkInfo.getTypeName().toLowerCase())) {
			/* on a mobile network with a CDMA subtype a default proxy must be set */
			String subtype = activeNetworkInfo.getSubtypeName().toLowerCase();
			if (subtype.contains("cdma")) {
				String defaultHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if ((defaultHost != null) && (port != -1)) {
					return true;
				}
			} else {
				/* other mobile networks: check for a WAP access point */
				String extraInfo = activeNetworkInfo.getExtraInfo();
				if (extraInfo != null && extraInfo.contains("wap")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null body sends nothing and counts as success. Any non-2xx status, including -1 from a
	 * caught exception, is logged and returns false.
	 */
	public static boolean upload(UploadRequest request) {
		boolean result = true;
		HttpSender sender = new HttpSender(request.getUrl());
		byte[] data = request.getBody();
		if (data != null) {
			int ret = sender.post(data);
			if (ret >= 200 && ret < 300) {
				result = request.handleResponse(sender.responseBody);
			} else {
				Log.d("91Analytics", String.format("Action %d, Http Status %d", request.getAction(), ret));
				result = false;
			}
		}
		return result;
	}

	public int post(byte[] data) {
		int retCode = -1;
		HttpURLConnection connection = null;

		try {
			URL u = new URL(url);
			if (!isMobileProxyNeeded(AppConfig.context)) {
				connection = (HttpURLConnection) u.openConnection();
			} else {
				// The defaults are read again here; if either is unset, the connection falls back
				// to direct.
				String sHost = android.net.Proxy.getDefaultHost();
				int sPort = android.net.Proxy.getDefaultPort();
				if ((sHost == null) || (sPort == -1)) {
					connection = (HttpURLConnection) u.openConnection();
				} else {
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(sHost, sPort));
					connection = (HttpURLConnection) u.openConnection(p);
				}
			}
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);
			connection.setAllowUserInteraction(false);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			output.write(data);
			output.flush();
			output.close();

			// The status is read before the body; for status 400 and above getInputStream throws,
			// and the catch below resets the code to -1.
			retCode = connection.getResponseCode();
			InputStream response = connection.getInputStream();
			int count = connection.getContentLength();
			// Content-Length only sets the buffer's starting capacity; an unknown length (-1)
			// starts at 1024, and the buffer grows as 256-byte chunks are appended.
			count = (count < 0 ? 1024 : count);
			ByteArrayBuffer buffer = new ByteArrayBuffer(count);
			byte[] tmp = new byte[256];
			while (true) {
				int read = response.read(tmp);
				if (read != -1) {
					buffer.append(tmp, 0, read);
				} else {
					break;
				}
			}
			response.close();
			this.responseBody = buffer.toByteArray();
			Logger.d("91Analytics", String.format("Receive bytes:%d", responseBody.length));
		} catch (Exception ex) {
			ex.printStackTrace();
			retCode = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return retCode;
	}
}
