/*
 * Service level agreement log search settings. After the parent defaults, the columns come from
 * ServiceLevelAgreementLogDAO.getDefaultColumns and the sort column becomes event_id. The sort
 * order stays as the parent sets it.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogDAO;

public class ServiceLevelAgreementLogPreferences
		extends AbstractSearchColumnsPreferences {

	public static final String	TAG_NAME = "serviceLevelAgreementLogPreferences";
		
	public ServiceLevelAgreementLogPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public void setColumnsAsDefault() {
		columnsElement = ServiceLevelAgreementLogDAO.getDefaultColumns();
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		setColumnsAsDefault();
		sortColumnElement = "event_id";
	}
}
