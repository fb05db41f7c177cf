/*
 * Loads every city of every province from DBArea into SortCity entries and sorts them by initial
 * letter, with "#" last. CityAdapter shows them through showCities, which both the filter box and
 * the letter sidebar work on. allCities stays the full sorted list, and filter rebuilds showCities
 * from it in order, so each letter group stays together. The list header holds the city from the
 * application's shared location client, filled in once a location with a city arrives. Picking a
 * city saves it, clears the cached area list, broadcasts the change and closes the screen.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.evsaria.u.MyApplication;
import com.evsaria.u.R;
import com.evsaria.u.db.DBArea;
import com.evsaria.u.db.ItemArea;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.receiver.CityChangeReceiver;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择城市：按拼音首字母排序、可筛选的城市列表（各省的市，来自DBArea），右侧字母条快速定位；
 * 列表头显示共享定位服务定位到的城市，也可点选
 */
public class PickCityActivity extends TitleActivity implements BDLocationListener {

	@ViewInject(id = R.id.pickcity_edt_filt)
	private EditText edtFilt;
	@ViewInject(id = R.id.pickcity_list, itemClick = "onFItemClick")
	private ListView listCity;
	@ViewInject(id = R.id.pickcity_txt_dia)
	private TextView txtDia;
	@ViewInject(id = R.id.pickcity_sidrbar)
	private LinearLayout llSideBar;

	/**
	 * These are the sidebar letters, and their count sets how touch height maps to an index.
	 * getLetter never returns "I", "U" or "V", so touching those finds no city and the list does
	 * not move.
	 */
	private static final String LETTERS[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * GB2312一级汉字按拼音排列：每个首字母的第一个字的区位码（啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝），
	 * 5590起为二级汉字（按部首排列，归入#）
	 */
	private static final int GB_CODES[] = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249 };
	/**
	 * One letter per GB_CODES entry at the same index, so both hold 23 items; I, U and V have no
	 * entry.
	 */
	private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * The full sorted list, built once in initData; showCities is the filtered copy that the
	 * adapter and sidebar read.
	 */
	private List<SortCity> allCities;
	private List<SortCity> showCities;
	private CityAdapter adapter;
	private TextView txtLocated;
	private String locatedCity;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pickcity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		allCities = new ArrayList<SortCity>();
		DBArea dbArea = new DBArea(context);
		for (ItemArea province : dbArea.getArea1s()) {
			for (ItemArea city : dbArea.getArea2s(province.getPcode())) {
				allCities.add(new SortCity(city.getName()));
			}
		}
		Collections.sort(allCities, new Comparator<SortCity>() {
			@Override
			public int compare(SortCity lhs, SortCity rhs) {
				// Cities with different letters sort by letter, with "#" after every other letter;
				// "#" against "B" returns 1, for example. Within one letter the GB2312 byte key
				// decides.
				if (!lhs.letter.equals(rhs.letter)) {
					// #排在最后
					if (lhs.letter.equals("#"))
						return 1;
					if (rhs.letter.equals("#"))
						return -1;
					return lhs.letter.compareTo(rhs.letter);
				}
				return lhs.key.compareTo(rhs.key);
			}
		});
		// A separate list, so filtering clears and refills it without touching allCities.
		showCities = new ArrayList<SortCity>(allCities);
		adapter = new CityAdapter();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_pickcity));
		showTitleIBtnLeft();

		// 定位城市
		View header = View.inflate(context, R.layout.item_list_sort, null);
		((TextView) header.findViewById(R.id.catalog)).setText(getString(R.string.pickcity_txt_tag_locationcity));
		txtLocated = (TextView) header.findViewById(R.id.title);
		txtLocated.setText(getString(R.string.pickcity_txt_locating));
		// The header takes list position 0, which is why the sidebar and click handlers shift
		// positions by getHeaderViewsCount.
		listCity.addHeaderView(header, null, true);
		listCity.setAdapter(adapter);

		for (int i = 0; i < LETTERS.length; i++) {
			TextView txtLetter = new TextView(context);
			txtLetter.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			txtLetter.setGravity(android.view.Gravity.CENTER);
			txtLetter.setTextSize(10);
			txtLetter.setTextColor(getResources().getColor(R.color.graydark));
			txtLetter.setText(LETTERS[i]);
			llSideBar.addView(txtLetter);
		}

		locationClient = ((MyApplication) getApplication()).getLocationClient();
		locationClient.registerLocationListener(this);
		// Starting the client is needed for callbacks to arrive; onReceiveLocation stops it after
		// the first result that has a city.
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is shared through the application, so this listener must be removed or it
		// stays registered after the activity is gone.
		locationClient.unRegisterLocationListener(this);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null && location.getCity() != null) {
			locatedCity = location.getCity();
			txtLocated.setText(locatedCity);
			locationClient.stop();
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		edtFilt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
		llSideBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Lifting or cancelling the touch hides the large letter overlay and consumes the
				// event.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					txtDia.setVisibility(View.GONE);
					return true;
				}
				// getY returns a float, so this is float division. Example: height 540 and y 100
				// give 100/540*27 = 5, which is "F". The clamp covers a finger dragged above or
				// below the bar.
				int index = (int) (event.getY() / v.getHeight() * LETTERS.length);
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				txtDia.setText(LETTERS[index]);
				txtDia.setVisibility(View.VISIBLE);
				// Jumps to the first visible city with that letter; when the filter left none,
				// nothing moves.
				for (int i = 0; i < showCities.size(); i++) {
					if (showCities.get(i).letter.equals(LETTERS[index])) {
						listCity.setSelection(i + listCity.getHeaderViewsCount());
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onFItemClick(parent, view, position, id);
		// The header sits at position 0, which gives index -1. It picks something only once a
		// located city is known.
		int index = position - listCity.getHeaderViewsCount();
		if (index >= 0 && index < showCities.size()) {
			pickCity(showCities.get(index).name);
		} else if (index < 0 && locatedCity != null) {
			pickCity(locatedCity);
		}
	}

	/**
	 * 选定城市：保存、清除按城市缓存的区域列表、通知首页和设置页，返回
	 */
	private void pickCity(String city) {
		new SPSetting(context).setCity(city);
		// 区域列表属于原来的城市（同SettingActivity清除缓存）
		new SPJson(context).setJsonString("json_listAreas", "");
		CityChangeReceiver.send(context, city);
		finish();
	}

	/**
	 * 按城市名或首字母筛选
	 */
	private void filter(String text) {
		// Clears in place because the adapter and the sidebar read this same list.
		showCities.clear();
		if (text.length() == 0) {
			showCities.addAll(allCities);
		} else {
			for (SortCity city : allCities) {
				// A city matches if its name contains the text or if the whole text equals its
				// letter, ignoring case. Typing "b" lists every city filed under "B".
				if (city.name.contains(text) || city.letter.equalsIgnoreCase(text)) {
					showCities.add(city);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 拼音首字母：英文取首字母，汉字按GB2312一级汉字的区位码，其余为#
	 */
	private static String getLetter(String name) {
		if (name == null || name.length() == 0)
			return "#";
		char c = name.charAt(0);
		// For ASCII, a letter becomes its upper case, and digits and symbols go to "#".
		if (c < 128) {
			char upper = Character.toUpperCase(c);
			return upper >= 'A' && upper <= 'Z' ? String.valueOf(upper) : "#";
		}
		try {
			byte b[] = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				// Subtracting 160 from each byte gives the row and the position. Example: bytes
				// 0xC0 and 0xA5 give 32*100 + 5 = 3205. That is at least 3106 (index 9) and below
				// 3212, so the letter is GB_LETTERS index 9, "K".
				int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
				if (code >= GB_CODES[0] && code < 5590) {
					// Searching from the top returns the letter of the last start code that is not
					// above code.
					for (int i = GB_CODES.length - 1; i >= 0; i--) {
						if (code >= GB_CODES[i])
							return String.valueOf(GB_LETTERS.charAt(i));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Characters that don't encode to two GB2312 bytes, or that fall outside the range above,
		// end up here.
		return "#";
	}

	/**
	 * 排序键：GB2312编码（一级汉字的编码顺序即拼音顺序）
	 */
	private static String getSortKey(String name) {
		StringBuilder key = new StringBuilder();
		try {
			for (byte b : name.getBytes("GB2312")) {
				// Each byte becomes one char from 0 to 255, so String.compareTo orders names by
				// their unsigned GB2312 bytes.
				key.append((char) (b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			// If the encoding is unavailable, the name itself is the key.
			return name;
		}
		return key.toString();
	}

	private static class SortCity {
		String name;
		String letter;
		String key;

		/**
		 * The letter and key are computed once here, so sorting and filtering never encode names
		 * again.
		 */
		SortCity(String name) {
			this.name = name;
			letter = getLetter(name);
			key = getSortKey(name);
		}
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showCities.size();
		}

		@Override
		public Object getItem(int position) {
			return showCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(context, R.layout.item_list_sort, null);
			}
			TextView txtCatalog = (TextView) view.findViewById(R.id.catalog);
			TextView txtTitle = (TextView) view.findViewById(R.id.title);
			SortCity city = showCities.get(position);
			// 每个字母的第一个城市显示字母
			if (position == 0 || !city.letter.equals(showCities.get(position - 1).letter)) {
				txtCatalog.setVisibility(View.VISIBLE);
				txtCatalog.setText(city.letter);
			} else {
				txtCatalog.setVisibility(View.GONE);
			}
			txtTitle.setText(city.name);
			return view;
		}
	}
}
