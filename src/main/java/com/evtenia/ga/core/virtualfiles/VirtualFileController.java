/*
 * Runs each virtual-file query on its own database connection. Every method takes a connection
 * from RDBMSDataSource, makes one worker or DAO call with it and closes it in a finally block. The
 * connection is therefore released whether the call returns or throws.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileDAO;

import java.sql.Connection;
import java.util.List;

/**
 * 
 * This class defines an interface to all file folder controller functionality.
 * <br>
 * 
 */
public class VirtualFileController {

	protected static VirtualFileVO getVirtualFiles(WebUserVO vo) throws DAOException {
		// c starts as null so the finally block can still run when getConnection itself throws;
		// closeConnection then receives null.
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection();
			return VirtualFileWorker.getVirtualFiles(c, vo, true);
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	protected static List<VirtualFileAccessVO> getAllWebUserVirtualFiles() throws DAOException {
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection();
			return VirtualFileDAO.getAllWebUserVirtualFiles(c);
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	protected static List<VirtualFileAccessVO> getAllGroupVirtualFiles() throws DAOException {
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection();
			return VirtualFileDAO.getAllGroupVirtualFiles(c);
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}
}
