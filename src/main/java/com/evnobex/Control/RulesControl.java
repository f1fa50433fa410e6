/*
 * Loads the bundled cityProvice.json asset and turns it into a list of ProvinceBean, each holding
 * its list of CitysBean. The constructor starts the load at once: the file is read and parsed into
 * a JSONArray off the main thread, then the beans are built in onPostExecute and handed to the
 * callback. The callback gets true with the list on success, or false with null when the asset
 * can't be read or any province entry fails to parse.
 */
package com.evnobex.Control;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.evnobex.Bean.CitysBean;
import com.evnobex.Bean.ProvinceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesControl extends BaseControl{

	/**
	 * Called once per load, from onPostExecute on the main thread.
	 */
	public interface IOAuthCallBack {
		void isSuccess(boolean success, ArrayList<ProvinceBean> array);
	}

	private Activity context;

	private String url;

	private static final String fileName = "cityProvice.json";

	private IOAuthCallBack callback;

	public RulesControl(Activity context, IOAuthCallBack callback) {

		this.context = context;
		this.callback = callback;

		// Comes after both fields are set because the task reads context and callback.
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		private InputStream is;

		@Override
		protected JSONArray doInBackground(Void... arg0) {

			JSONArray array = null;

			AssetManager assetManager = context.getAssets();

			try {
				is = assetManager.open(fileName);

				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line = "";
				String line2 = "";

				// Lines are joined without separators, which still parses because line breaks in
				// JSON are only whitespace between tokens.
				while ((line = br.readLine()) != null) {
					line2 += line;
				}

				is.close();

				// Either exception below leaves array null, which onPostExecute reports as
				// failure.
				array = new JSONArray(line2);

			} catch (IOException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return array;
		}

		@Override
		protected void onPostExecute(JSONArray array) {
			super.onPostExecute(array);

			if (array != null) {
				try {

					JSONObject jsonObject;

					ArrayList<ProvinceBean> lists = new ArrayList<ProvinceBean>();

					int len = array.length();

					for (int i = 0; i < len; i++) {
						jsonObject = array.getJSONObject(i);

						ProvinceBean bean = new ProvinceBean();

						bean.setProvince(getString(jsonObject, "province"));

						bean.setProvince_code(getString(jsonObject, "province_code"));

						// getJSONArray throws if a province lacks "citys", which abandons the
						// whole list and falls through to the false callback.
						JSONArray jsonArray = jsonObject.getJSONArray("citys");

						ArrayList<CitysBean> cArray = new ArrayList<CitysBean>();

						for (int j = 0; j < jsonArray.length(); j++) {
							// optJSONObject yields null for a non-object entry, and getString then
							// returns null for every field of that city.
							JSONObject object = jsonArray.optJSONObject(j);

							CitysBean cBean = new CitysBean();

							cBean.setCity_name(getString(object, "city_name"));
							cBean.setCity_code(getString(object, "city_code"));
							cBean.setAbbr(getString(object, "abbr"));
							cBean.setEngine(getString(object, "engine"));
							cBean.setEngineno(getString(object, "engineno"));
							cBean.setClassa(getString(object, "classa"));
							cBean.setClassno(getString(object, "classno"));
							cBean.setRegist(getString(object, "regist"));
							cBean.setRegistno(getString(object, "registno"));

							cArray.add(cBean);

						}

						bean.setCitys(cArray);

						lists.add(bean);

					}

					callback.isSuccess(true,lists);
					// Returning here skips the failure callback below.
					return;

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			callback.isSuccess(false,null);

		}

	}

}
