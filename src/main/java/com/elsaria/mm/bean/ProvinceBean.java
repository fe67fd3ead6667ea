/*
 * Holds one region entry with an ID, a name and two further strings, and plugs into the pickerview
 * library by implementing IPickerViewData.
 */
package com.elsaria.mm.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

public class ProvinceBean implements IPickerViewData {
	int pID;
	String pName;
	String pMS;
	String pSJ;

	public ProvinceBean(int pID, String pName, String pMS, String pSJ) {
		this.pID = pID;
		this.pName = pName;
		this.pMS = pMS;
		this.pSJ = pSJ;
	}

	public int getpID() {
		return pID;
	}

	public void setpID(int pID) {
		this.pID = pID;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpMS() {
		return pMS;
	}

	public void setpMS(String pMS) {
		this.pMS = pMS;
	}

	public String getpSJ() {
		return pSJ;
	}

	public void setpSJ(String pSJ) {
		this.pSJ = pSJ;
	}

	/**
	 * The picker labels this entry with pName alone; pID, pMS and pSJ play no part in what this
	 * method returns.
	 */
	@Override
	public String getPickerViewText() {
		return pName;
	}
}
