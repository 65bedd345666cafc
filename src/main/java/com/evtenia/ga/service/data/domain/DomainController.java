/*
 * Static read access to domains. Each request passes straight to DomainWorker; the protected
 * methods serve package-level callers such as DomainDataServiceImpl.
 */
package com.evtenia.ga.service.data.domain;

import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class DomainController {
	
	protected static List<DomainVO> getAllDomains() {
		return DomainWorker.getDomains();
	}

	protected static DomainVO getDomain(int domainId) {
		return DomainWorker.getDomain(domainId);
	}
}
