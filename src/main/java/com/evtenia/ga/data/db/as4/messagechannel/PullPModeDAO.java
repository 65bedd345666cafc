/*
 * Public static entry point that forwards each call, with the caller's Connection and arguments
 * unchanged, to PullPModeDAOImpl, which holds the SQL. Transaction and connection handling
 * therefore stay with the caller.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class PullPModeDAO {

  public static void insert(Connection con, int entryId, int subcId, PullProcessingModeVO vo) throws DAOException {
    PullPModeDAOImpl.insert(con, entryId, subcId, vo);
  }

  public static void deletePModes(Connection con, int entryId) throws DAOException {
    PullPModeDAOImpl.deletePModes(con, entryId);
  }

  public static void deleteByMPC(Connection con, int msgChannelId) throws DAOException {
    PullPModeDAOImpl.deleteByMPC(con, msgChannelId);
  }

  public static List<PullProcessingModeVO> getPullPModes(Connection con, int entryId) throws DAOException {
    return PullPModeDAOImpl.getPullPModes(con, entryId);
  }
  /**
   * Lookups by subchannel id or channel id return the implementation's list as it is.
   */
  public static List<PullProcessingModeVO> findBySubcId(Connection con, int subcId) throws DAOException {
    
    return PullPModeDAOImpl.findBySubcId(con, subcId);
  }
  public static List<PullProcessingModeVO> findByMpcId(Connection con, int mpcId) throws DAOException {
    return PullPModeDAOImpl.findByMpcId(con, mpcId);
  }
}
