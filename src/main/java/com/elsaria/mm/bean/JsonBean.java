package com.elsaria.mm.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province of the "province" asset, filled by Gson: the field names are the JSON keys.
 */
public class JsonBean implements IPickerViewData {
	String name;
	/**
	 * Named city to match the JSON key; renamed without a SerializedName, it stays null after
	 * parsing.
	 */
	List<CityBean> city;

	public String getName() {
		return name;
	}

	public List<CityBean> getCityList() {
		return city;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}

	public static class CityBean {
		String name;
		List<String> area;

		public String getName() {
			return name;
		}

		public List<String> getArea() {
			return area;
		}
	}
}
