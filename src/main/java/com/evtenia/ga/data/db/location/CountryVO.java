package com.evtenia.ga.data.db.location;

import java.io.Serializable;

/**
 * A country of the location lists.
 */
public class CountryVO implements Serializable {

	private static final long serialVersionUID = 577483364480876732L;

	/**
	 * 0 until set; nothing here checks that it matches countryName.
	 */
	private int countryCode = 0;
	private String countryName = null;

	public int getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return this.countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
