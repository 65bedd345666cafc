package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.tools.ToolsWorker;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads the ANONYMOUS web user from the default data of the embedded database, created as on the
 * server's first start.
 */
class WebUserDAOImplTest {

	@BeforeAll
	static void database() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void anonymousWebUserOfTheDefaultDataLoads() throws Exception {
		Connection con = RDBMSDataSource.getConnection();
		try {
			WebUserVO user = RDBMSDAOFactory.getInstance().getWebUserDAO().findWebUser(con, "ANONYMOUS");

			// Id 101 and domain 1 are fixed by that default data.
			assertEquals(101, user.getId());
			assertEquals(LoginMethodVO.ANONYMOUS_LOGIN_METHOD, user.getLoginMethod());
			assertTrue(user.isEnabled());
			assertFalse(user.isForcePasswordChange());
			assertEquals(1, user.getDomain().getId());
		} finally {
			// The connection is returned even when an assertion fails.
			RDBMSDataSource.closeConnection(con);
		}
	}
}
