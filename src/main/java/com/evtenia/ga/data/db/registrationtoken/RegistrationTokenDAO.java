/*
 * Public entry point for registration-token persistence. Each method passes its arguments
 * unchanged to the matching protected static method of RegistrationTokenDAOImpl and returns that
 * method's result. The caller supplies the Connection and owns it, including any transaction and
 * commit; nothing here opens, commits or closes it.
 */
package com.evtenia.ga.data.db.registrationtoken;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class RegistrationTokenDAO
{  
  public static List<RegistrationTokenVO> findPendingInvitationsForSharedFile(Connection aConnection, int sharedFileId, Timestamp from) throws DAOException
  {
    return RegistrationTokenDAOImpl.findPendingInvitationsForSharedFile(aConnection, sharedFileId, from);
  }
  
  public static Map<Integer, Integer> getPendingInvitationSummaryBySharedFile(Connection aConnection, List<SharedFileVO> sharedFileList, Timestamp from) throws DAOException
  {
    return RegistrationTokenDAOImpl.getPendingInvitationSummaryBySharedFile(aConnection, sharedFileList, from);
  }

  public static void updateSharePermission(Connection aConnection, String token, int sharedFileId, int permissions, boolean subfolderAccess) throws DAOException
  {
    RegistrationTokenDAOImpl.updateSharePermission(aConnection, token, sharedFileId, permissions, subfolderAccess);
  }
  
  public static int delete(Connection aConnection, String token) throws DAOException
  {
    return RegistrationTokenDAOImpl.delete(aConnection, token);
  }
}
