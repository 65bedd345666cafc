/*
 * Singleton implementation of the domain data service that forwards both lookups to
 * DomainController. The private constructor stops other instances. The holder class defers
 * creation until the first getInstance call, and class initialization builds it exactly once even
 * under concurrent calls.
 */
package com.evtenia.ga.service.data.domain;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class DomainDataServiceImpl implements DomainDataService {

	private DomainDataServiceImpl() {
		// Empty
	}

	// Initialization-on-demand holder idiom.
	private static class DomainDataServiceImplHolder {
		private static final DomainDataServiceImpl INSTANCE = new DomainDataServiceImpl();
	}

	/**
	 * @return {@link DomainDataServiceImpl} instance
	 */
	public static final DomainDataServiceImpl getInstance() {
		return DomainDataServiceImplHolder.INSTANCE;
	}
	
	@Override
	public List<DomainVO> getAllDomains() {
		return DomainController.getAllDomains();
	}

	@Override
	public DomainVO getDomain(final int domainId) {
		return DomainController.getDomain(domainId);
	}
}
