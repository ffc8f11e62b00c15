/*
 * Lets the user drill down a three-level place hierarchy (province, then city, then district) read
 * once from a bundled XML asset, and returns the chosen names and codes to the caller. onCreate
 * parses the asset into a province list plus name-keyed maps of cities and districts, then shows
 * level 0. currentLevel and the selected name and code fields are shared between list taps, which
 * step forward through showLevel, and the back key, back button and two header rows, which step
 * back through goBackToLevel. Reaching a level with no child list, or picking a district, ends the
 * activity through finishWithResult.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.parser.ProvinceXmlHandler;
import com.elbezo.dd.http.protocols.ProtocolAddress;
import com.elbezo.dd.view.adapter.AddressAdapter2;
import com.elbezo.dd.widget.OnViewClickListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ChooseJob extends BaseActivity {

	private ListView listView;

	private ImageView backButton;

	private RelativeLayout layout1, layout2;

	private TextView jobName1, jobName2;

	private AddressAdapter2 adapter;

	/**
	 * The single list the adapter holds; every level change clears and refills it in place and
	 * then notifies the adapter, so it must not be reassigned.
	 */
	protected List<ProtocolAddress> currentList = new ArrayList<ProtocolAddress>();

	protected List<ProtocolAddress> provinces = new ArrayList<ProtocolAddress>();

	/**
	 * Keyed by province name, so two provinces with the same name would share the last one's
	 * cities; districtMap is keyed by city name in the same way.
	 */
	protected Map<String, List<ProtocolAddress>> cityMap = new HashMap<String, List<ProtocolAddress>>();

	protected Map<String, List<ProtocolAddress>> districtMap = new HashMap<String, List<ProtocolAddress>>();

	protected Map<String, String> codeMap = new HashMap<String, String>();

	/**
	 * 0 shows provinces, 1 cities and 2 districts; a tap at level 2 raises it to 3, which
	 * showLevel treats as the final pick.
	 */
	private int currentLevel = 0;

	private String selectedProvince = "";

	private String selectedCity = "";

	private String provinceCode = "";

	private String cityCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_job);

		initViews();

		loadProvinceData();

		showLevel(currentLevel, null, null);
	}

	/**
	 * Parses the asset with SAX: each province's getCityList holds its cities, and each city's
	 * getCityList holds its districts. Any error, including a missing asset, is printed and
	 * swallowed, leaving the lists filled only as far as parsing got, possibly empty.
	 */
	private void loadProvinceData() {
		AssetManager assetManager = getAssets();

		try {
			InputStream inputStream = assetManager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();

			ProvinceXmlHandler handler = new ProvinceXmlHandler();

			/** 开始解析 */
			saxParser.parse(inputStream, handler);

			inputStream.close();
			List<ProtocolAddress> provinceList = handler.getProvinces();

			for (int i = 0; i < provinceList.size(); i++) {
				provinces.add(provinceList.get(i));
				List<ProtocolAddress> cityList = (provinceList.get(i))
						.getCityList();
				for (int j = 0; j < cityList.size(); j++) {
					List<ProtocolAddress> districtList = cityList.get(j)
							.getCityList();
					// A city with a null district list is stored as null, which showLevel reads as
					// having no districts.
					districtMap.put(cityList.get(j).getName(), districtList);
				}
				cityMap.put(provinceList.get(i).getName(), cityList);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		layout1 = (RelativeLayout) findViewById(R.id.joblayout1);
		layout2 = (RelativeLayout) findViewById(R.id.joblayout2);
		jobName1 = (TextView) findViewById(R.id.job_name1);
		jobName2 = (TextView) findViewById(R.id.job_name2);
		listView = (ListView) findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's name and code are evaluated as arguments before showLevel
				// clears currentList, so they still refer to the old level.
				currentLevel += 1;
				showLevel(currentLevel, currentList.get(position).getName(),
						currentList.get(position).getCode());
			}
		});
		adapter = new AddressAdapter2(this, currentList);
		listView.setAdapter(adapter);

		backButton.setOnClickListener(clickListener);
		layout1.setOnClickListener(clickListener);
		layout2.setOnClickListener(clickListener);
	}

	/**
	 * Example: tapping a province at level 0 calls showLevel(1, name, code), which shows the name
	 * in the first header row, stores the province code and fills the list with its cities; if
	 * cityMap has no entry, the activity finishes with only the province set. Level 2 does the
	 * same with districts, and any higher level finishes with all three names and codes.
	 */
	private void showLevel(int level, String name, String code) {
		currentList.clear();
		if (level == 0) {
			currentList.addAll(provinces);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			selectedProvince = "";
			selectedCity = "";
			provinceCode = "";
			cityCode = "";
		} else if (level == 1) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			jobName1.setText(name);
			selectedProvince = name;
			provinceCode = code;
			selectedCity = "";
			cityCode = "";
			if (cityMap.get(name) == null) {
				finishWithResult(selectedProvince, "", "", provinceCode, "", "");
				return;
			}

			currentList.addAll(cityMap.get(name));
		} else if (level == 2) {
			layout2.setVisibility(View.VISIBLE);
			jobName2.setText(name);
			selectedCity = name;
			cityCode = code;
			if (districtMap.get(name) == null) {
				finishWithResult(selectedProvince, selectedCity, "", provinceCode,
						cityCode, "");
				return;
			}
			currentList.addAll(districtMap.get(name));
		} else {
			finishWithResult(selectedProvince, selectedCity, name, provinceCode,
					cityCode, code);
			return;
		}
		adapter.notifyDataSetChanged();

		// Posted rather than called directly so the selection is set on a later main-thread pass,
		// after the list has taken the new data.
		new Handler().post(scrollToTop);
	}

	/**
	 * Empty strings mark levels that were not reached; these six extras keys are what the caller
	 * reads back.
	 */
	private void finishWithResult(String keyOntName, String keyTwoName,
			String keyThreeName, String keyOneCode, String keyTwoCode,
			String keyThreeCode) {
		Intent intent = new Intent();
		intent.putExtra("key_ont_name", keyOntName);
		intent.putExtra("key_two_name", keyTwoName);
		intent.putExtra("key_three_name", keyThreeName);
		intent.putExtra("key_one_code", keyOneCode);
		intent.putExtra("key_two_code", keyTwoCode);
		intent.putExtra("key_three_code", keyThreeCode);

		setResult(RESULT_OK, intent);
		exit();
	}

	/**
	 * Steps back without finishing a pick. Province and city codes are left as they are because
	 * showLevel overwrites them on the next forward step. Level 1 looks up cityMap by
	 * selectedProvince, which only ever holds a name whose city list was non-null, since showLevel
	 * finishes otherwise.
	 */
	private void goBackToLevel(int level) {
		currentList.clear();
		if (level == 0) {
			currentList.addAll(provinces);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			selectedProvince = "";
			selectedCity = "";
		} else if (level == 1) {
			layout2.setVisibility(View.GONE);
			selectedCity = "";
			currentList.addAll(cityMap.get(selectedProvince));
		} else {
			exit();
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The two header rows act as breadcrumbs: the first returns to the province list, the second
	 * to the city list of the selected province.
	 */
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				if (currentLevel == 0) {
					exit();
				} else {
					currentLevel -= 1;
					goBackToLevel(currentLevel);
				}
				break;
			case R.id.joblayout1:
				currentLevel = 0;
				goBackToLevel(currentLevel);
				break;
			case R.id.joblayout2:
				currentLevel = 1;
				goBackToLevel(currentLevel);
				break;
			}
		}
	};

	Runnable scrollToTop = new Runnable() {
		@Override
		public void run() {
			listView.setSelection(0);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button: leave at level 0, otherwise step one level up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentLevel == 0) {
				exit();
			} else {
				currentLevel--;
				goBackToLevel(currentLevel);
			}
		}
		return false;
	}

}
