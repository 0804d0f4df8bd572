// Stand-in for com.mibeto.huichao.addresspickerlibrary.address.County: a county (district) of a city.
package com.mibeto.huichao.addresspickerlibrary.address;

public class County {

	private final String areaName;

	public County(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}
}
