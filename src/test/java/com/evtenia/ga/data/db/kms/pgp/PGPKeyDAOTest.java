package com.evtenia.ga.data.db.kms.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PGPKeyDAOTest {

	@BeforeAll
	static void database() throws Exception {
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void keyRingsAreStoredPerTypeAndDeletedTogether() throws Exception {
		// nanoTime keeps the key id new on each run.
		String keyId = "pgp-" + System.nanoTime();
		// Rings of different lengths, so a swap of public and secret would show.
		byte[] publicRing = { 1, 2, 3 };
		byte[] secretRing = { 4, 5, 6, 7 };

		Connection con = RDBMSDataSource.getConnection();
		try {
			PGPKeyDAO.insertKeyBytes(con, keyId, PGPKeyType.PUBLIC, publicRing);
			PGPKeyDAO.insertKeyBytes(con, keyId, PGPKeyType.SECRET, secretRing);

			assertArrayEquals(publicRing, PGPKeyDAO.getKeyBytes(con, keyId, PGPKeyType.PUBLIC));
			assertArrayEquals(secretRing, PGPKeyDAO.getKeyBytes(con, keyId, PGPKeyType.SECRET));

			// One delete by key id removes both types; each lookup then throws
			// NoDataFoundException instead of returning anything.
			PGPKeyDAO.deleteKeyBytes(con, keyId);
			assertThrows(NoDataFoundException.class, () -> PGPKeyDAO.getKeyBytes(con, keyId, PGPKeyType.PUBLIC));
			assertThrows(NoDataFoundException.class, () -> PGPKeyDAO.getKeyBytes(con, keyId, PGPKeyType.SECRET));
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
