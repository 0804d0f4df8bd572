// Stand-in for com.mibeto.huichao.addresspickerlibrary.address.City: a city of a province, with its counties.
package com.mibeto.huichao.addresspickerlibrary.address;

import java.util.ArrayList;

public class City {

	private final String areaName;
	private final ArrayList<County> counties = new ArrayList<County>();

	public City(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public ArrayList<County> getCounties() {
		return counties;
	}
}
