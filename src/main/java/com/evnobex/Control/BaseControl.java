/*
 * Null-tolerant helpers that pull strings and ints out of JSON objects and reformat numeric
 * strings, shared by controller subclasses such as the province and city loader.
 */
package com.evnobex.Control;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseControl {

	protected String getString(JSONObject jsonObject, String key) {
		String str = null;

		if (jsonObject != null && key != null) {

			// With a valid object and key, an absent, JSON-null or unreadable key yields "" rather
			// than null.
			str = "";
			try {
				if (jsonObject.has(key) && !jsonObject.isNull(key)) {
					str = jsonObject.getString(key);
				}

			} catch (JSONException e) {
				Log.d("解析json错误", "key:" + key);
				e.printStackTrace();
			}

		}

		return str;
	}

	/**
	 * 匹配出的是double类型，这里把它转化为int类型(去除小数点后面的0)，一位数时前面补0
	 */
	public String getInteger(String str) {

		String ss = "";

		if (str != null && !"".equals(str) && !"null".equals(str)) {

			// Non-numeric text such as "abc" throws NumberFormatException here; the cast
			// truncates, so "12.9" gives "12" and "7.0" gives "07".
			double dd = Double.parseDouble(str);
			Integer inte = (int) dd;

			ss += inte;

			if (ss.length() == 1) {
				ss = "0" + ss;
			}

		} else {
			ss = "0";
		}

		return ss;
	}

	public int getInt(JSONObject jsonObject, String key) {
		int num = 0;

		if (jsonObject != null && key != null) {

			try {
				// A missing or non-integer value is caught below, leaving 0.
				num = jsonObject.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return num;
	}
}
