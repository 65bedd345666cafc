package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.tools.ToolsWorker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemBlacklistDAOImplTest {

	@BeforeAll
	static void database() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void aPageHoldsAsManyEntriesAsAsked() throws Exception {
		for (String address : new String[] { "192.0.2.1", "192.0.2.2" }) {
			SystemBlacklistVO vo = new SystemBlacklistVO();
			vo.setAddress(address);
			vo.setReasonCode('L');
			vo.setExpiresOn(System.currentTimeMillis() + 60_000);
			SystemBlacklistDAOImpl.getInstance().insert(vo);
		}

		assertEquals(1, SystemBlacklistDAOImpl.getInstance().getEntries(0, 1).size());
	}
}
