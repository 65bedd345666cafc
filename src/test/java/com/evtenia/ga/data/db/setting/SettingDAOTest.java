package com.evtenia.ga.data.db.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.sql.Connection;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingDAOTest {

	@BeforeAll
	static void database() throws Exception {
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void updateInsertsThenReplacesAndKeepsEmptyValues() throws Exception {
		Connection con = RDBMSDataSource.getConnection();
		try {
			SettingDAO.update(con, Collections.singletonList(new SettingVO("test.schema.value", "first")));
			// Setting names are looked up regardless of case.
			assertEquals("first", SettingDAO.getSetting(con, "TEST.SCHEMA.VALUE"));

			// A second update replaces the value instead of adding a row, and an empty value stays
			// empty rather than null.
			SettingDAO.update(con, Collections.singletonList(new SettingVO("test.schema.value", "")));
			assertEquals("", SettingDAO.getSetting(con, "test.schema.value"));
			// '%' is a LIKE wildcard covering every name under test.schema.
			assertEquals(1, SettingDAO.getSettings(con, "test.schema.%").size());
		} finally {
			// Deleted in finally so the row never outlives the test.
			SettingDAO.delete(con, "test.schema.value");
			RDBMSDataSource.closeConnection(con);
		}
	}
}
