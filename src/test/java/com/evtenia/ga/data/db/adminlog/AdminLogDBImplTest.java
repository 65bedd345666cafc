package com.evtenia.ga.data.db.adminlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;
import com.evtenia.tools.ToolsWorker;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdminLogDBImplTest {

	private static final int COMPONENT = 9000;

	@BeforeAll
	static void database() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void aPageKeepsEveryDetailOfItsLogs() throws Exception {
		try (Connection db = RDBMSDataSource.getConnection()) {
			insert(db, 9001, "first", "second");
			insert(db, 9002, "third");

			List<AdminLogVOWrapper> page = AdminLogDBImpl.search(db, request(0));
			assertEquals(2, page.size());
			assertEquals(9001, page.get(1).getAdminLogVO().getId());

			page = AdminLogDBImpl.search(db, request(1));
			assertEquals(1, page.size());
			assertEquals(9002, page.get(0).getAdminLogVO().getId());
		}
	}

	private static void insert(Connection db, int id, String... details) throws Exception {
		AdminLogDBImpl.deleteLogDetail(db, id);
		AdminLogDBImpl.deleteLog(db, id);
		AdminLogVO log = new AdminLogVO();
		log.setAction(AdminActionType.ADD);
		log.setComponentType(ComponentType.SCHEDULE);
		log.setComponentId(COMPONENT);
		log.setName("Nightly");
		log.setAdminUser("admin");
		log.setDomainId(1);
		AdminLogDBImpl.insertLog(db, log, id);
		for (String text : details) {
			AdminLogDeflatedDetailVO detail = new AdminLogDeflatedDetailVO();
			detail.setEventId(id);
			detail.setDetailXML(text.getBytes("UTF-8"));
			AdminLogDBImpl.insertLogDetail(db, detail);
		}
	}

	private static AdminLogSearchRequest request(int offset) {
		AdminLogSearchRequest request = new AdminLogSearchRequest();
		request.setComponents(Collections.singletonList(ComponentType.SCHEDULE.getCode()));
		request.setComponentId(COMPONENT);
		request.setActions(Collections.singletonList(AdminActionType.ADD.getCode()));
		DomainVO domain = new DomainVO();
		domain.setId(1);
		request.setDomains(Collections.singletonList(domain));
		request.setSortColumn("log.entry_id");
		request.setSortOrder(SortOrder.ASCENDING);
		request.setOffset(offset);
		request.setItemsPerPage(1);
		return request;
	}
}
