/*
 * Public entry point for country and state/province lookups. Every method answers from the
 * in-memory CountryStateCache through the controllers, without querying the database on each call.
 */
package com.evtenia.ga.core.location;

import com.evtenia.ga.data.db.location.CountryVO;
import com.evtenia.ga.data.db.location.StateProvinceVO;

import java.util.List;

public class CountryStateAPI {

	public static List<CountryVO> getCountries() {
		return CountryController.getCountries();
	}

	public static int getCountryCode(String pCountryName) {
		return CountryController.getCountryCode(pCountryName);
	}

	public static List<StateProvinceVO> getStateProvinces(int pCountryCode) {
		return StateProvinceController.getStateProvinces(pCountryCode);
	}
	
}
