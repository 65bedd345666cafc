package com.evtenia.ga.data.db.filter.user;

import com.evtenia.ga.core.filter.user.FilterPageType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

/**
 * A filter an admin user saved for a page. The filter definition is the JSON of the filter values.
 */
public class UserFilterVO implements Serializable {

	private static final long serialVersionUID = 801646028079604883L;

	private int filterId = 0;
	/**
	 * Id of the admin user the filter belongs to.
	 */
	private int userId = 0;
	private int pageId = 0;
	private String filterName = null;
	/**
	 * The JSON form of filterValues. Setting one does not update the other, so keep both in step.
	 */
	private String filterDef = null;
	/**
	 * Null until set, independently of filterDef.
	 */
	private List<FilterValue> filterValues = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getFilterId() {
		return this.filterId;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getPageId() {
		return this.pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public String getFilterName() {
		return this.filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterDef() {
		return this.filterDef;
	}

	public void setFilterDef(String filterDef) {
		this.filterDef = filterDef;
	}

	public List<FilterValue> getFilterValues() {
		return this.filterValues;
	}

	public void setFilterValues(List<FilterValue> filterValues) {
		this.filterValues = filterValues;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * The name of the filter's page in the given language.
	 */
	public String getPage(Locale locale) {
		// pageId must be a value FilterPageType.parse knows. The default 0 is passed on as it is.
		return FilterPageType.parse(pageId).getLabel(locale);
	}
}
