package com.evtenia.ga.data.db.webuser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebUserExtensionDAOTest {

	@BeforeAll
	static void database() throws Exception {
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void anAS2KeyPasswordSavedTwiceStillReadsBackAsEntered() throws Exception {
		int userId = (int) (System.currentTimeMillis() % 1000000000L);
		WebUserExtensionVO extension = new WebUserExtensionVO();
		extension.setAs2DecryptionKeyPassword("Key-Pa55word");
		extension.setAs2DecryptionKeyPasswordIsEncrypted(false);

		Connection con = RDBMSDataSource.getConnection();
		try {
			WebUserExtensionDAO.insert(con, userId, extension);
			WebUserExtensionDAO.update(con, userId, extension);

			assertEquals("Key-Pa55word", WebUserExtensionDAO.getDetails(con, userId).getDecryptedAs2DecryptionKeyPassword());
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
