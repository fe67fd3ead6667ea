package com.bigkoo.pickerview.model;

// Replacement of Android-PickerView's item text interface: the text a picker shows for an item.

public interface IPickerViewData {
    String getPickerViewText();
}
