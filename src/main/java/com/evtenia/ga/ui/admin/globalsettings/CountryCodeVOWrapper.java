package com.evtenia.ga.ui.admin.globalsettings;

import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.io.Serializable;

/**
 * One editable row of the SMS country code table: a copy of the country code record and whether
 * it is the default country. A new row starts with the empty record.
 */
public class CountryCodeVOWrapper implements Serializable {

	private static final long serialVersionUID = 542740991058064787L;

	private CountryCodeVO countryCodeVO = null;
	private boolean defaultCountry = false;

	public CountryCodeVOWrapper() {
		// A new row starts as the empty record and not the default country.
		this(CountryCodeVO.getEmptyCountryCodeVO(), false);
	}

	public CountryCodeVOWrapper(CountryCodeVO countryCodeVO, boolean defaultCountry) {
		this.countryCodeVO = countryCodeVO;
		this.defaultCountry = defaultCountry;
	}

	public String getCountryName() {
		return countryCodeVO.getCountryName();
	}

	/**
	 * The setters write into the held record, so changes show in getCountryCodeVO.
	 */
	public void setCountryName(String countryName) {
		countryCodeVO.setCountryName(countryName);
	}

	public String getCountryCode() {
		return countryCodeVO.getCountryCode();
	}

	public void setCountryCode(String countryCode) {
		countryCodeVO.setCountryCode(countryCode);
	}

	public String getMask() {
		return countryCodeVO.getMask();
	}

	public void setMask(String mask) {
		countryCodeVO.setMask(mask);
	}

	public CountryCodeVO getCountryCodeVO() {
		return this.countryCodeVO;
	}

	public boolean isDefaultCountry() {
		return this.defaultCountry;
	}

	public void setDefaultCountry(boolean defaultCountry) {
		this.defaultCountry = defaultCountry;
	}
}
