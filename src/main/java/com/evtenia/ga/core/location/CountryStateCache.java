/*
 * Keeps countries and the state/province lists per country code in memory, loaded once from the
 * database. The holder class builds the single instance on first use of getInstance, and the
 * constructor runs the load immediately. Nothing reloads the data afterwards, so database changes
 * appear only after the process restarts.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.location.CountryVO;
import com.evtenia.ga.data.db.location.StateProvinceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryStateCache {
	private static final Logger LOGGER = LoggerFactory.getLogger(CountryStateCache.class);
	private List<CountryVO> countries = null;
	private Map<Integer, List<StateProvinceVO>> stateCountryMap = null;
	
	private CountryStateCache() {
		// Empty collections are set first, so lookups still work, returning nothing, if the load
		// below fails.
		this.countries = new ArrayList<>();
		this.stateCountryMap = new HashMap<>();
		this.init();
	}

	// Lazy Singleton Pattern
	private static class CountryCacheHolder {
	   	/**
	   	 * The JVM initializes this nested class on first access only, which makes creation lazy
	   	 * and runs it once even with concurrent callers.
	   	 */
	   	protected static final CountryStateCache INSTANCE = new CountryStateCache();
	  }

	protected static CountryStateCache getInstance() {
		return CountryCacheHolder.INSTANCE;
	}

	/**
	 * A load failure is only logged; whatever was assigned before the exception stays, e.g.
	 * countries loaded but the state map still empty.
	 */
	private void init() {
		try {
			this.countries = CountryController.loadCountries();
			this.stateCountryMap = StateProvinceController.loadStateCountryMapping();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public List<CountryVO> getCountries() {
		return this.countries;
	}

	/**
	 * Matches names ignoring case, so "france" finds "France"; an unknown name returns 0.
	 */
	public int getCountryCode(String pCountryName) {
		for (CountryVO vCountry : this.countries) {
			if (vCountry.getCountryName().equalsIgnoreCase(pCountryName)) {
				return vCountry.getCountryCode();
			}
		}
		return 0;
	}
	
	public List<StateProvinceVO> getStateProvinces(int pCountryCode) {
		// Returns null for a country code with no entry; StateProvinceController turns that into
		// an empty list.
		return this.stateCountryMap.get(pCountryCode);
	}
	
}
