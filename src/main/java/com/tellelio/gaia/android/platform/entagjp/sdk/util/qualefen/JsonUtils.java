/*
 * Converts between plain Java trees of Map, List and String and org.json objects, recursing
 * through nested maps and lists in both directions. Used to build outgoing request JSON and to
 * read replies back into maps.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json変換
 * 
 */
public class JsonUtils {

	/**
	 * Returns null when any value in the tree is not null, String, List or Map, for example an
	 * Integer or a Boolean.
	 */
	public static String getJsonString(Map<String, Object> map) {

		String result = null;

		try {
			JSONObject json = (JSONObject) convertObjectToJsonObject(map);
			result = json.toString();
		} catch (JSONException e) {
			return result;
		}

		return result;
	}

	private static Object convertObjectToJsonObject(Object obj) throws JSONException {

		Object jsonObj = null;
		if (obj == null) {
			// A null value is written as an empty string, so its key still appears in the JSON.
			jsonObj = "";
		} else if (obj instanceof String) {

			jsonObj = obj;
		} else if (obj instanceof List) {

			JSONArray array = new JSONArray();

			for (Object listItem : (List<?>) obj) {
				array.put(convertObjectToJsonObject(listItem));
			}

			jsonObj = array;
		} else if (obj instanceof Map) {

			JSONObject jsonObject = new JSONObject();

			for (Map.Entry<String, Object> entry : ((Map<String, Object>) obj).entrySet()) {
				jsonObject.accumulate(entry.getKey(), convertObjectToJsonObject(entry.getValue()));
			}

			jsonObj = jsonObject;
		} else {
			throw new JSONException("");
		}

		return jsonObj;
	}

	/**
	 * Returns null when the text is not a JSON object, for example a top-level array.
	 */
	public static Map<String, Object> getJsonMap(String jsonString) {

		Map<String, Object> result = null;

		try {
			JSONObject json = new JSONObject(jsonString);

			result = (Map<String, Object>) convertJsonToObject(json);
		} catch (JSONException e) {
			return null;
		}

		return result;
	}

	private static Object convertJsonToObject(Object json) throws JSONException {
		Object result = null;

		if (json == null) {
			result = null;
		} else if (json instanceof Integer) {
			// Integers come back as strings, so {"code":0} yields code "0". That is why
			// Result.generateDto can call toString on it.
			result = json.toString();
		} else if (json instanceof String) {
			result = json;
		} else if (json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json;

			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(convertJsonToObject(jsonArray.get(i)));
			}

			result = list;
		} else if (json instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) json;
			Map<String, Object> map = new HashMap<String, Object>();

			Iterator<String> itr = jsonObj.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				map.put(key, convertJsonToObject(jsonObj.get(key)));
			}

			result = map;
		} else {
			// Booleans, Longs, Doubles and JSON null all become null. A number too large for an
			// int is read as a Long, so it is lost here.
			result = null;
		}

		return result;
	}

}
