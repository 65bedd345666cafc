/*
 * Runs the SQL for the dpa_wc_link table over a caller-supplied Connection: inserts, updates,
 * deletes, single and list lookups, and counts. Each method builds its statement text, binds
 * parameters in order with a running index, executes, and closes the statement in finally, so the
 * statement is released on both success and failure. Every exception, including SQLException,
 * NoDataFoundException and runtime errors such as a null link type, is wrapped in DAOException.
 * All reads go through buildLinkVO, which maps columns by position, so each select must list
 * columns in the order used by COLUMNS_ALIAS.
 */
package com.evtenia.ga.data.db.links;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.links.LinkType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WCLinkDAOImpl
{
  public static final String TABLE_NAME = "dpa_wc_link";
  private static final String COLUMNS = "link_uuid, link_type, link_ref, link_settings, created_by_id, created_by, created_on";
  /**
   * Table-qualified column list in the order buildLinkVO reads, from link_uuid at index 1 to
   * created_on at index 7.
   */
  private static final String COLUMNS_ALIAS = "dpa_wc_link.link_uuid, dpa_wc_link.link_type, dpa_wc_link.link_ref, dpa_wc_link.link_settings, dpa_wc_link.created_by_id, dpa_wc_link.created_by, dpa_wc_link.created_on";
  
  /**
   * created_on is filled by the database's current_timestamp rather than from the LinkVO, so any
   * created-on value on vo is ignored. vo.getType() must be non-null, or the call fails with a
   * wrapped NullPointerException.
   */
  protected static void insertLink(Connection connection, LinkVO vo)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("insert into dpa_wc_link(link_uuid, link_type, link_ref, link_settings, created_by_id, created_by, created_on)").append(" values(?, ?, ?, ?, ?, ?, ").append("current_timestamp")
        .append(")");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      
      // Each ++idx moves to the next placeholder, so these six binds fill positions 1 to 6 in the
      // column order of the insert list.
      statement.setString(++idx, vo.getUuid());
      statement.setString(++idx, vo.getType().getCode());
      statement.setString(++idx, vo.getReferenceId());
      statement.setBytes(++idx, vo.getSettings());
      statement.setInt(++idx, vo.getCreatedById());
      statement.setString(++idx, vo.getCreatedBy());
      
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      // Catches Throwable, so errors as well as exceptions leave this method only as DAOException.
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Changes only link_type and link_settings; the uuid, reference and creator columns stay as
   * inserted. The affected row count is ignored, so an unknown uuid updates nothing and raises no
   * error.
   */
  protected static void updateLink(Connection connection, LinkVO vo)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("update dpa_wc_link").append(" set link_type = ?").append(", link_settings = ?").append(" where link_uuid = ?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      statement.setString(++idx, vo.getType().getCode());
      statement.setBytes(++idx, vo.getSettings());
      statement.setString(++idx, vo.getUuid());
      
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Rewrites every row owned by createdById whatever its type, for example moving all of user 5's
   * links to user 9 in one statement.
   */
  protected static void updateCreatedBy(Connection connection, int createdById, int newCreatedById, String createdBy)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("update dpa_wc_link").append(" set created_by_id = ?").append(", created_by = ?").append(" where created_by_id = ?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      statement.setInt(++idx, newCreatedById);
      statement.setString(++idx, createdBy);
      statement.setInt(++idx, createdById);
      
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Deleting a uuid that does not exist succeeds silently, since the row count is not checked.
   */
  protected static void deleteLink(Connection connection, String linkUuid)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      statement = connection.prepareStatement("delete from dpa_wc_link where link_uuid=?");
      statement.setString(1, linkUuid);
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  protected static void deleteLinks(Connection connection, int createdById)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      // Unlike the reference-based delete, this one is limited to rows whose stored type code is
      // '1'.
      sql.append("delete from dpa_wc_link").append(" where created_by_id=? and link_type='1'");
      
      statement = connection.prepareStatement(sql.toString());
      statement.setInt(1, createdById);
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  protected static void deleteLinks(Connection connection, String linkRef, int createdById)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("delete from dpa_wc_link").append(" where link_ref=? and created_by_id=?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      statement.setString(++idx, linkRef);
      statement.setInt(++idx, createdById);
      statement.executeUpdate();
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Only the first matching row is used. When none match, the NoDataFoundException thrown inside
   * the try is caught by the same catch and reaches the caller as a DAOException.
   */
  protected static LinkVO getLink(Connection connection, String linkUuid)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("select ").append("link_uuid, link_type, link_ref, link_settings, created_by_id, created_by, created_on").append(" from dpa_wc_link").append(" where link_uuid=?");
      
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, linkUuid);
      
      ResultSet resultSet = statement.executeQuery();
      if (resultSet.next()) {
        return buildLinkVO(resultSet);
      }
      throw new NoDataFoundException("No Record(s) Found");
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  protected static int getLinkCount(Connection connection, LinkType linkType, String linkRef)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("select count(*)").append(" from dpa_wc_link").append(" where link_type = ?").append(" and link_ref = ?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      // linkType.getCode() is called while binding, so a null linkType fails before the query runs
      // and is wrapped as DAOException.
      statement.setString(++idx, linkType.getCode());
      statement.setString(++idx, linkRef);
      ResultSet resultSet = statement.executeQuery();
      // count(*) yields one row, but result starts at 0 so an absent row still returns 0 instead
      // of throwing.
      int result = 0;
      if (resultSet.next()) {
        result = resultSet.getInt(1);
      }
      return result;
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  protected static int getLinkUUIDCount(Connection connection, String linkUuid)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("select count(*)").append(" from dpa_wc_link").append(" where link_uuid=?");
      
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, linkUuid);
      
      ResultSet resultSet = statement.executeQuery();
      int result = 0;
      if (resultSet.next()) {
        result = resultSet.getInt(1);
      }
      return result;
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Returns an empty list, not null, when no link has this reference.
   */
  protected static List<LinkVO> getLinks(Connection connection, String linkRef)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("select ").append(COLUMNS_ALIAS).append(" from dpa_wc_link").append(" where ").append("dpa_wc_link.link_ref").append("=?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      statement.setString(++idx, linkRef);
      
      ResultSet resultSet = statement.executeQuery();
      return buildLinkVOs(resultSet);
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  protected static List<LinkVO> getLinks(Connection connection, String linkRef, int createdById)
    throws DAOException
  {
    PreparedStatement statement = null;
    try
    {
      StringBuilder sql = new StringBuilder(256);
      sql.append("select ").append(COLUMNS_ALIAS).append(" from dpa_wc_link").append(" where ").append("dpa_wc_link.link_ref").append("=?")
        .append(" and ").append("dpa_wc_link.created_by_id").append("=?");
      
      int idx = 0;
      statement = connection.prepareStatement(sql.toString());
      statement.setString(++idx, linkRef);
      statement.setInt(++idx, createdById);
      
      ResultSet resultSet = statement.executeQuery();
      return buildLinkVOs(resultSet);
    }
    catch (Throwable e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(statement);
    }
  }
  
  /**
   * Walks the cursor from its current position to the end; a null result set yields an empty list.
   */
  private static List<LinkVO> buildLinkVOs(ResultSet resultSet)
    throws SQLException
  {
    List<LinkVO> result = new ArrayList();
    if (resultSet != null) {
      while (resultSet.next()) {
        result.add(buildLinkVO(resultSet));
      }
    }
    return result;
  }
  
  /**
   * Reads columns by position, so the select list must start with link_uuid and end with
   * created_on. The type column is turned back into a LinkType through LinkType.parse. The cursor
   * must already be on a row.
   */
  private static LinkVO buildLinkVO(ResultSet resultSet)
    throws SQLException
  {
    int idx = 0;
    LinkVO vo = new LinkVO();
    
    vo.setUuid(resultSet.getString(++idx));
    vo.setType(LinkType.parse(resultSet.getString(++idx)));
    vo.setReferenceId(resultSet.getString(++idx));
    vo.setSettings(resultSet.getBytes(++idx));
    vo.setCreatedById(resultSet.getInt(++idx));
    vo.setCreatedBy(resultSet.getString(++idx));
    vo.setCreatedOn(resultSet.getTimestamp(++idx));
    return vo;
  }
}
