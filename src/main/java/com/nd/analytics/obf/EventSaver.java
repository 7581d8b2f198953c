/*
 * Background task that turns an event's parameter map into a JSON string, stores the event, then
 * runs the manager's upload check.
 */
package com.nd.analytics.obf;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class EventSaver implements Runnable {
	private EventRecord event;

	final AnalyticsManager manager;

	public EventSaver(AnalyticsManager manager, final EventRecord record) {
		this.manager = manager;
		event = record;
	}

	@Override
	public void run() {
		// Keys and values are cut to 20 characters and pairs left with a null or empty key or
		// value are dropped; two keys sharing their first 20 characters collapse into one.
		// paramsJson stays unset for a null or empty map.
		if(event.params != null && event.params.size()>0){
			Set<Map.Entry<String,String>> entrys = event.params.entrySet();
			JSONObject jsonObject = new JSONObject();
			for(Map.Entry<String,String> entry:entrys){
				try {
					String k = entry.getKey();
					String v = entry.getValue();
					if(k!=null && k.length()>20){
						k = k.substring(0, 20);
					}
					if(v!=null && v.length()>20){
						v = v.substring(0, 20);
					}
					if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)){
						jsonObject.put(k, v);
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}

			}
			event.paramsJson = jsonObject.toString();
		}

		AnalyticsDatabase.insertEvent(event);
		manager.uploadIfNeeded();
	}
}
