package com.evtenia.ga.data.db.location;

import java.io.Serializable;

/**
 * A state or province of a country of the location lists.
 */
public class StateProvinceVO implements Serializable {

	private static final long serialVersionUID = 538668472680802614L;

	/**
	 * 0 until set. This object holds no reference to its country, so the caller tracks which
	 * country a list belongs to.
	 */
	private int stateProvinceCode = 0;
	private String stateProvinceName = null;

	public int getStateProvinceCode() {
		return this.stateProvinceCode;
	}

	public void setStateProvinceCode(int stateProvinceCode) {
		this.stateProvinceCode = stateProvinceCode;
	}

	public String getStateProvinceName() {
		return this.stateProvinceName;
	}

	public void setStateProvinceName(String stateProvinceName) {
		this.stateProvinceName = stateProvinceName;
	}
}
