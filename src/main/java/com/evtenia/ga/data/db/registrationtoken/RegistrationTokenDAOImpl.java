/*
 * Reads and changes invitation rows in dpa_wu_reg_req that are tied to shared files. The two
 * lookups consider only rows with user_id 0: one returns invitation details joined with
 * dpa_shared_file, the other returns counts per file. updateSharePermission sets the share
 * settings on one token's row, and delete removes a token's rows after clearing their linked
 * virtual file. Each method uses the caller's Connection, closes its statement in finally, and
 * wraps SQL errors in DAOException.
 */
package com.evtenia.ga.data.db.registrationtoken;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationTokenDAOImpl
{
  /**
   * Lists invitations for one shared file that have an inviter (invited_by not null) and user_id
   * 0. With from, only rows created after it are returned, oldest first. With from null there is
   * no time filter and no order by, so the database decides row order.
   */
  protected static List<RegistrationTokenVO> findPendingInvitationsForSharedFile(Connection aConnection, int sharedFileId, Timestamp from) throws DAOException
  {
    PreparedStatement aStatement = null;
    String query = "select token, email, created_on, invited_by, wureg.virtual_file_id, recipient_id, wureg.user_id, verification_code, "
                 + "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name, wureg.sf_id, sf_permissions, sf_name, sf.user_id, sf_subfolder_access from dpa_wu_reg_req wureg "
                 + "join dpa_shared_file sf on wureg.sf_id = sf.sf_id "
                 + "where invited_by is not null and wureg.user_id=0 and wureg.sf_id = ?";
                 
    if (from != null)
    {
      query += " and created_on>? order by created_on asc";
    }
    List<RegistrationTokenVO> aList = new ArrayList<>(25);
    try
    {
      int db = 0;
      aStatement = aConnection.prepareStatement(query);
      // db tracks the bind position. The shared file id is always position 1, and the timestamp
      // takes position 2 only when from added its placeholder.
      aStatement.setInt(++db, sharedFileId);
      if (from != null)
        aStatement.setTimestamp(++db, from);
        
      ResultSet aResultSet = aStatement.executeQuery();
      while (aResultSet.next())
      {
        int iColumn = 0;
        RegistrationTokenVO vo = new RegistrationTokenVO();
        vo.setToken(aResultSet.getString(++iColumn));
        vo.setEmailAddress(aResultSet.getString(++iColumn));
        vo.setCreatedOn(aResultSet.getTimestamp(++iColumn));
        vo.setInvitedBy(aResultSet.getString(++iColumn));
        vo.setVirtualFileId(aResultSet.getInt(++iColumn));
        vo.setRecipientId(aResultSet.getString(++iColumn));
        vo.setUserId(aResultSet.getInt(++iColumn));
        vo.setVerificationCode(aResultSet.getString(++iColumn));
        vo.setInvitedById(aResultSet.getInt(++iColumn));
        vo.setGoDriveItemId(aResultSet.getInt(++iColumn));
        vo.setGoDriveRoleId(aResultSet.getInt(++iColumn));
        vo.setGoDriveItemSharedName(aResultSet.getString(++iColumn));
        vo.setShareFolderId(aResultSet.getInt(++iColumn));
        vo.setPermissions(aResultSet.getInt(++iColumn));
        vo.setShareName(RDBMSUtilities.getSpaceAsEmptyString(aResultSet.getString(++iColumn)));
        vo.setUserId(aResultSet.getInt(++iColumn));
        vo.setSubfolderAccess(RDBMSUtilities.getStringAsBoolean(aResultSet.getString(++iColumn)));
        aList.add(vo);
      }
    }
    catch(SQLException sql)
    {
      throw new DAOException(sql);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }

    return aList;
  }
  
  /**
   * Counts user_id 0 invitations created after from for each file in sharedFileList, keyed by
   * sf_id. count(email) skips null emails. A file with no matching rows has no key in the map, so
   * a missing key means zero.
   */
  protected static Map<Integer, Integer> getPendingInvitationSummaryBySharedFile(Connection aConnection, List<SharedFileVO> sharedFileList, Timestamp from) throws DAOException
  {
    PreparedStatement aStatement = null;
    Map<Integer, Integer> summary = new HashMap<>(25);

    try
    {
      String query = "select sf_id, count(email) from dpa_wu_reg_req where user_id = 0 and created_on > ? and sf_id in (";
      // Adds one placeholder per shared file; for three files the clause becomes sf_id in (?,?,?).
      for (int i = 0; i < sharedFileList.size(); i++)
      {
        if (i == 0)
          query += "?";
        else
          query += ",?";
      }
      
      aStatement = aConnection.prepareStatement(query + ") group by sf_id");
      int db = 0;
      // The timestamp binds to position 1 because created_on > ? comes before the in-list. File
      // ids then take positions 2 through size+1 in list order.
      aStatement.setTimestamp(++db, from);
      for (SharedFileVO sf : sharedFileList)
      {
        aStatement.setInt(++db, sf.getId());
      }
        
      ResultSet aResultSet = aStatement.executeQuery();
      while (aResultSet.next())
      {
        int iColumn = 0;
        Integer key = aResultSet.getInt(++iColumn);
        summary.put(key, aResultSet.getInt(++iColumn));
      }
    }
    catch(SQLException sql)
    {
      throw new DAOException(sql);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }

    return summary;
  }

  protected static void updateSharePermission(Connection aConnection, String token, int sharedFileId, int permissions, boolean subfolderAccess) throws DAOException
  {
    PreparedStatement aStatement = null;
    try
    {
      aStatement = aConnection.prepareStatement("update dpa_wu_reg_req set sf_permissions = ?, sf_subfolder_access = ? where token = ? and sf_id = ?");
      
      // Starts at 1 with post-increment, while the other methods start at 0 with pre-increment;
      // both yield 1-based JDBC positions.
      int db = 1;
      aStatement.setInt(db++, permissions);
      aStatement.setString(db++, RDBMSUtilities.getBooleanAsString(subfolderAccess));
      aStatement.setString(db++, RDBMSUtilities.getEmptyStringAsSpace(token));
      aStatement.setInt(db++, sharedFileId);
      
      // The row count is ignored, so a token and file pair with no row changes nothing and raises
      // no error.
      aStatement.executeUpdate();
    }
    catch(SQLException e)
    {
      throw new DAOException(e.getMessage(), e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }
  
  /**
   * Returns the number of invitation rows removed for the token, or 0 if none matched. Errors from
   * either statement, including the SQLException that cleanUpVirtualFile lets through, come back
   * as DAOException.
   */
  protected static int delete(Connection aConnection, String aToken) throws DAOException
  {
    PreparedStatement aStatement = null;

    try
    {
      // This must run first, because its subquery finds the virtual file through this token's row,
      // which the delete below removes. Both statements use the caller's connection, so whether
      // they commit together depends on its transaction settings.
      cleanUpVirtualFile(aConnection, aToken);
      aStatement = aConnection.prepareStatement("delete from dpa_wu_reg_req where token=?");
      aStatement.setString(1, aToken);
      return aStatement.executeUpdate();
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }
  
  /**
   * Delete the virtual file associated with the token if the user doesn't exist yet.
   * 
   * @param aConnection
   * @param aToken
   * @throws SQLException
   */
  private static void cleanUpVirtualFile(Connection aConnection, String aToken) throws SQLException
  {
    PreparedStatement aStatement = null;
    try
    {
      // virtual_file_id > 0 skips rows with no linked file. An unknown token matches no row, so
      // nothing is deleted.
      aStatement = aConnection.prepareStatement("delete from dpa_virtual_file where vf_id in (select virtual_file_id from dpa_wu_reg_req where token=? and virtual_file_id > 0 and user_id=0)");
      aStatement.setString(1, aToken);
      aStatement.executeUpdate();
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }
}
