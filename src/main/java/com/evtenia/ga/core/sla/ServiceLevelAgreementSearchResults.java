/*
 * Holds the service level agreement value objects a search found, alongside whatever
 * `SearchResults` itself carries.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.util.ArrayList;
import java.util.List;

public class ServiceLevelAgreementSearchResults extends SearchResults {

	/**
	 * Starts as an empty list, so the getter returns null only if the setter was given null.
	 */
	private List<ServiceLevelAgreementVO> serviceLevelAgreements = new ArrayList<ServiceLevelAgreementVO>(10);

	public List<ServiceLevelAgreementVO> getServiceLevelAgreements() {
		return this.serviceLevelAgreements;
	}

	public void setServiceLevelAgreements(List<ServiceLevelAgreementVO> serviceLevelAgreements) {
		this.serviceLevelAgreements = serviceLevelAgreements;
	}

}
// end class ServiceLevelAgreementSearchResults
