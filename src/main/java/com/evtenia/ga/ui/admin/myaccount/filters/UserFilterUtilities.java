/*
 * Stores and restores named sets of filter selections for one page and the current user, turning a
 * FilterForm's selected filters into FilterValue entries and back. saveAs creates a new stored
 * filter under the form's name, save overwrites the values of one that is already loaded, and load
 * reapplies a stored set to the form and reruns its search. Required filters are never stored,
 * because load adds every required filter back on its own. Failures are reported to the page
 * through bundle messages, and unexpected ones are logged instead of thrown.
 */
package com.evtenia.ga.ui.admin.myaccount.filters;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.core.filter.user.UserFilterAPI;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.data.db.filter.user.FilterValue;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFilterUtilities {
	private static Logger LOGGER = LoggerFactory.getLogger(UserFilterUtilities.class);

	/**
	 * Returns the stored filter, or null when the name is blank or any save step fails. A
	 * duplicate name arrives as DataIntegrityException and is shown as the filter-exists error
	 * rather than logged.
	 */
	public static UserFilterVO saveAs(FilterForm form) {
		UserFilterVO result = null;
		try {
			if (StringUtilities.isEmpty(form.getFilterName())) {
				UIUtilities.addError(getBundleString("error.valueRequired"), true);
			} else {
				result = new UserFilterVO();
				result.setPageId(form.getPageId());
				result.setFilterName(form.getFilterName());
				result.setFilterValues(getFilterValues(form.getSelectedFilters()));
				UserFilterAPI.save(result, AdminClientUIUtilities.getAdminUserSession());
				// The saved-name list is reloaded before the new name is marked selected, so the
				// selection refers to an entry that the list now holds.
				setSavedFilterNames(form);
				form.setSelectedSavedFilter(form.getFilterName());
				UIUtilities.update("messages");
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.filterCreated"), form.getFilterName()));
			}
		} catch (DataIntegrityException e) {
			result = null;
			UIUtilities.addError(getBundleString("error.filterExists"), true);
		} catch (DAOException e) {
			result = null;
			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
			LOGGER.error(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
			LOGGER.error(e.getMessage(), e);
			result = null;
		}
		return result;
	}

	/**
	 * On a DAO failure the error is shown and logged, and the form keeps its previous list of
	 * names.
	 */
	public static void setSavedFilterNames(FilterForm form) {
		try {
			form.setSavedFilterNames(
					UserFilterAPI.getFilterNames(form.getPageId(), AdminClientUIUtilities.getCurrentUserId()));
		} catch (DAOException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Only the filter values are replaced; userFilter keeps the name and page id it was loaded
	 * with.
	 */
	public static void save(FilterForm form, UserFilterVO userFilter) {
		try {
			userFilter.setFilterValues(getFilterValues(form.getSelectedFilters()));
			UserFilterAPI.save(userFilter, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changesSaved"), userFilter.getFilterName()));
		} catch (DAOException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
			LOGGER.error(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Picking the saved filter that is already selected works as a toggle: the form is reset to
	 * its defaults and null is returned. Any other name is fetched and applied. If that fetch
	 * fails, the empty UserFilterVO created first is returned instead of null.
	 */
	public static UserFilterVO load(FilterForm form, String filterName) {
		UserFilterVO userFilter = null;
		// The match ignores case, so "Errors" and "errors" count as the same saved filter.
		if (form.getSelectedSavedFilter() != null && form.getSelectedSavedFilter().equalsIgnoreCase(filterName)) {
			form.setSelectedSavedFilter(null);
			form.clear();
			// Among the defaults only DateFilter instances get a definition: a one-element list
			// holding the configured default date range.
			for (BaseFilter filter : form.getDefaultFilters()) {
				if (filter instanceof DateFilter) {
					List<Object> days = new ArrayList<>(1);
					days.add(LogManagerSettings.getInstance().getDefaultDateRange());
					filter.setFilterDefinitions(days);
				}
			}
			form.search();
		} else {
			userFilter = new UserFilterVO();
			try {
				userFilter = UserFilterAPI.getDetails(form.getPageId(), filterName,
						AdminClientUIUtilities.getCurrentUserId());
				form.clear();
				List<FilterValue> filterValues = userFilter.getFilterValues();
				List<BaseFilter> filters = form.getAllFilters();
				// Required filters are added first because getFilterValues leaves them out, so a
				// stored set never contains them.
				for (BaseFilter filter : filters) {
					if (filter.isRequired()) {
						form.addSelectedFilter(filter);
					}
				}
				// Each stored value is applied to every filter whose name matches it, ignoring
				// case. A stored name with no matching filter on the form is dropped without a
				// message.
				for (FilterValue value : filterValues) {
					for (BaseFilter filter : filters) {
						if (value.getFilterName().equalsIgnoreCase(filter.getFilterName())) {
							filter.setFilterDefinitions(value.getFilterDefinitions());
							form.addSelectedFilter(filter);
						}
					}
				}
				form.setSelectedSavedFilter(filterName);
				form.search();
			} catch (IOException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
				LOGGER.error(e.getMessage(), e);
			} catch (DAOException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
				LOGGER.error(e.getMessage(), e);
			}
		}
		return userFilter;
	}

	/**
	 * Builds one FilterValue per selected filter that is not required, copying its name and
	 * definitions. An empty selection gives an empty list.
	 */
	private static List<FilterValue> getFilterValues(List<BaseFilter> selectedFilters) {
		List<FilterValue> values = new ArrayList<>();
		for (BaseFilter filter : selectedFilters) {
			if (filter.isRequired()) {
				continue;
			}
			FilterValue value = new FilterValue();
			value.setFilterName(filter.getFilterName());
			value.setFilterDefinitions(filter.getFilterDefinitions());
			values.add(value);
		}
		return values;
	}

	/**
	 * The bundle is looked up on each call in the current user's language. A missing key throws
	 * MissingResourceException out of ResourceBundle.getString.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.myaccount.filters.UserFilters",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
