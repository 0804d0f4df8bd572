// Stand-in for com.mibeto.huichao.addresspickerlibrary.address.Province: a province with its cities.
package com.mibeto.huichao.addresspickerlibrary.address;

import java.util.ArrayList;

public class Province {

	private final String areaName;
	private final ArrayList<City> cities = new ArrayList<City>();

	public Province(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public ArrayList<City> getCities() {
		return cities;
	}
}
