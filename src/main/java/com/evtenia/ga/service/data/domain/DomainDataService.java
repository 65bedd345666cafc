/*
 * Read-only contract for listing all domains or fetching one by id.
 */
package com.evtenia.ga.service.data.domain;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public interface DomainDataService {
	List<DomainVO> getAllDomains();
	DomainVO getDomain(int domainId);
}
