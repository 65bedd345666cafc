/*
 * Reads and saves the GoDrive volume record through GoDriveVolumeDAO. Each call opens its own
 * database connection and closes it in finally, so the connection is released even when the DAO
 * throws, and DAOException propagates to the caller.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeDAO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;

import java.sql.Connection;

public class GoDriveVolumeController {
  protected static GoDriveVolumeVO getVolume() throws DAOException {
    Connection	conn=null;

    try {
      conn=RDBMSDataSource.getConnection();
      return(GoDriveVolumeDAO.getVolume(conn));
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  protected static void save(GoDriveVolumeVO v) throws DAOException {
    Connection	conn=null;

    try {
      conn=RDBMSDataSource.getConnection();
      GoDriveVolumeDAO.save(conn,v);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
}
