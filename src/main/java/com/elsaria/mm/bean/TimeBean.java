/*
 * Wraps one label for a picker; getPickerViewText returns the label unchanged.
 */
package com.elsaria.mm.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

public class TimeBean implements IPickerViewData {
	String label;

	public TimeBean(String label) {
		this.label = label;
	}

	@Override
	public String getPickerViewText() {
		return label;
	}
}
