/*
 * Builds one list of country select items at class load, with each CountryCode's toString() as
 * value and its getName() as label.
 */
package com.evtenia.ga.ui.core.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Loads country information from the {@link CountryCode} enum.
 *
 *
 */
public class CountryListForm implements Serializable {

	private static final long serialVersionUID = 384060718201900370L;
	/**
	 * Static, so all instances share this one list object.
	 */
	private static final List<SelectItem> countryList = loadCountries();

	public List<SelectItem> getCountryList() {
		return countryList;
	}

	private static List<SelectItem> loadCountries() {
		List<SelectItem> countries = new ArrayList<SelectItem>();
		for (CountryCode code : CountryCode.values()) {
			countries.add(new SelectItem(code.toString(), code.getName()));
		}
		return countries;
	}
}
