/*
 * Search settings for service level agreements under serviceLevelAgreementPreferences. After the
 * parent's defaults, the constructor's loadDefaults sorts ascending on sla_name and takes its
 * columns from ServiceLevelAgreementDAO.getDefaultColumns.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementDAO;

public class ServiceLevelAgreementPreferences
		extends AbstractSearchColumnsPreferences {

	public static final String	TAG_NAME = "serviceLevelAgreementPreferences";
	
	public ServiceLevelAgreementPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public void setColumnsAsDefault() {
		columnsElement = ServiceLevelAgreementDAO.getDefaultColumns();
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = "sla_name";
		sortOrderElement = SortOrder.ASCENDING.getCode();
		setColumnsAsDefault();
	}
}
