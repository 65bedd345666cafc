package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.tools.ToolsWorker;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackageDAOImplTest {

	@BeforeAll
	static void database() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void packagesOfTheUsersDomainsAreCountedWithNoOtherFilter() throws Exception {
		DomainVO domain = new DomainVO();
		domain.setId(1);

		assertEquals(0, RDBMSDAOFactory.getInstance().getPackageDAO()
			.getPackageCount(null, null, null, null, null, null, null, List.of(domain)));
	}
}
