package com.evtenia.ga.data.db.auditlog.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.tools.ToolsWorker;

import java.sql.Connection;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuditLogDAOTest {

	@BeforeAll
	static void database() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void anEmptyAS2PageWithAssociationsIsEmpty() throws Exception {
		DomainVO domain = new DomainVO();
		domain.setId(9000);
		try (Connection conn = RDBMSDataSource.getConnection()) {
			assertTrue(AuditLogDAO.getAS2AuditLogs(conn, null, Collections.singletonList(domain), 0, 10, "event_id",
					SortOrder.DESCENDING, true).isEmpty());
		}
	}
}
