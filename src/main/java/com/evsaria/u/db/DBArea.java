package com.evsaria.u.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities and districts, read from the asset areas.json: an array of provinces, each
 * {"code", "name", "children"} with its cities, each city with its districts the same way.
 */
public class DBArea {

	private static final String FILE_AREAS = "areas.json";

	private JSONArray provinces;

	public DBArea(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE_AREAS);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			provinces = new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			provinces = new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();
			provinces = new JSONArray();
		}
	}

	/** 省 */
	public List<ItemArea> getArea1s() {
		return toItems(provinces);
	}

	/** 市, of the province whose code is pcode */
	public List<ItemArea> getArea2s(String pcode) {
		return toItems(childrenOf(provinces, pcode));
	}

	/** 区/县, of the city whose code is pcode */
	public List<ItemArea> getArea3s(String pcode) {
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.optJSONObject(i).optJSONArray("children");
			JSONArray districts = childrenOf(cities, pcode);
			if (districts.length() > 0) {
				return toItems(districts);
			}
		}
		return new ArrayList<ItemArea>();
	}

	private JSONArray childrenOf(JSONArray areas, String code) {
		if (areas != null) {
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.optJSONObject(i);
				if (area.optString("code").equals(code)) {
					JSONArray children = area.optJSONArray("children");
					return children == null ? new JSONArray() : children;
				}
			}
		}
		return new JSONArray();
	}

	private List<ItemArea> toItems(JSONArray areas) {
		List<ItemArea> items = new ArrayList<ItemArea>();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.optJSONObject(i);
			items.add(new ItemArea(area.optString("code"), area.optString("name")));
		}
		return items;
	}
}
