package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the province / city / district tree read from the bundled
 * province_data.xml. cityList holds the next level down (cities of a province,
 * districts of a city) and is empty at the lowest level.
 */
public class ProtocolAddress {

	private String name;
	private String code;
	private List<ProtocolAddress> cityList = new ArrayList<ProtocolAddress>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<ProtocolAddress> getCityList() {
		return cityList;
	}

	public void setCityList(List<ProtocolAddress> cityList) {
		this.cityList = cityList;
	}
}
