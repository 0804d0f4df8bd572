// Stand-in for com.mibeto.huichao.addresspickerlibrary.CityPickerDialog: a dialog rising from the bottom with
// three linked lists (province, city, county); "done" hands the picked ones to onCityPickedListener.onPicked.
package com.mibeto.huichao.addresspickerlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibeto.huichao.addresspickerlibrary.address.City;
import com.mibeto.huichao.addresspickerlibrary.address.County;
import com.mibeto.huichao.addresspickerlibrary.address.Province;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends Dialog {

	private final List<Province> provinces;
	private final onCityPickedListener listener;
	private final ListView provinceWheel;
	private final ListView citiesWheel;
	private final ListView countiesWheel;
	private Province selectProvince;
	private City selectCity;
	private County selectCounty;

	public CityPickerDialog(Context context, List<Province> provinces, Province defProvince, City defCity,
			County defCounty, onCityPickedListener listener) {
		super(context, R.style.loading_dialog);
		this.provinces = provinces;
		this.listener = listener;
		setContentView(R.layout.dialog_city_picker);
		Window window = getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.AnimBottom);
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		provinceWheel = (ListView) findViewById(R.id.provinceWheel);
		citiesWheel = (ListView) findViewById(R.id.citiesWheel);
		countiesWheel = (ListView) findViewById(R.id.countiesWheel);
		provinceWheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(CityPickerDialog.this.provinces.get(position), null, null);
			}
		});
		citiesWheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(selectProvince.getCities().get(position), null);
			}
		});
		countiesWheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCounty = selectCity.getCounties().get(position);
				refresh();
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CityPickerDialog.this.listener != null) {
					CityPickerDialog.this.listener.onPicked(selectProvince, selectCity, selectCounty);
				}
				dismiss();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Province first = defProvince;
		if (first == null && !provinces.isEmpty()) {
			first = provinces.get(0);
		}
		selectProvince(first, defCity, defCounty);
	}

	private void selectProvince(Province province, City defCity, County defCounty) {
		selectProvince = province;
		City city = defCity;
		if (city == null && province != null && !province.getCities().isEmpty()) {
			city = province.getCities().get(0);
		}
		selectCity(city, defCounty);
	}

	private void selectCity(City city, County defCounty) {
		selectCity = city;
		selectCounty = defCounty;
		if (selectCounty == null && city != null && !city.getCounties().isEmpty()) {
			selectCounty = city.getCounties().get(0);
		}
		refresh();
	}

	private void refresh() {
		List<String> provinceNames = new ArrayList<String>();
		for (Province p : provinces) {
			provinceNames.add(p.getAreaName());
		}
		List<String> cityNames = new ArrayList<String>();
		if (selectProvince != null) {
			for (City c : selectProvince.getCities()) {
				cityNames.add(c.getAreaName());
			}
		}
		List<String> countyNames = new ArrayList<String>();
		if (selectCity != null) {
			for (County c : selectCity.getCounties()) {
				countyNames.add(c.getAreaName());
			}
		}
		show(provinceWheel, provinceNames, provinces.indexOf(selectProvince));
		show(citiesWheel, cityNames, selectProvince == null ? -1 : selectProvince.getCities().indexOf(selectCity));
		show(countiesWheel, countyNames, selectCity == null ? -1 : selectCity.getCounties().indexOf(selectCounty));
	}

	private void show(ListView wheel, List<String> names, final int selected) {
		wheel.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.wheel_text, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (position == selected) {
					view.setBackgroundResource(R.drawable.wheel_hight_bg);
				} else {
					view.setBackgroundDrawable(null);
				}
				return view;
			}
		});
		if (selected >= 0) {
			wheel.setSelection(selected);
		}
	}

	public interface onCityPickedListener {

		void onPicked(Province selectProvince, City selectCity, County selectCounty);
	}
}
