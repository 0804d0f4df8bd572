/*
 * Getter-only pair of a city name and its cityID string.
 */
package cn.evdevan.gxy.bean;

public class City {
	private String city;
	private String cityID;

	public String getCity() {
		return city;
	}

	public String getCityID() {
		return cityID;
	}
}
