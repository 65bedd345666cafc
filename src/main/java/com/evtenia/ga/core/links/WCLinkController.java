/*
 * Loads one link by UUID on a connection it opens itself, decodes the link's stored settings, and
 * closes the connection before returning.
 */
package com.evtenia.ga.core.links;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.data.db.links.WCLinkDAO;

import java.sql.Connection;

public class WCLinkController {
	
	protected static LinkVO getLink(String pUuid) throws DAOException {
		Connection vDbConn = null;
		try {
			vDbConn = RDBMSDataSource.getConnection();
			LinkVO vLink = WCLinkDAO.getLink(vDbConn, pUuid);
			LinkWorker.decodeLinkSettings(vLink);
			return vLink;
		} finally {
			// Runs on success and on failure, so the pooled connection is released even if
			// decoding throws.
			RDBMSDataSource.closeConnection(vDbConn);
		}		
	}
}
