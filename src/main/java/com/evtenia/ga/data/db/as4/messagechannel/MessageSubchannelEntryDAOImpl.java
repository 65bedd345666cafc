/*
 * Static JDBC helpers for the dpa_as4_subc_entries table, whose rows link a message-channel entry
 * (entry_id, shared with dpa_as4_mpc_entries) to a subchannel (subc_id) with a status.
 * insertEntries creates rows as READY. loadNextMessage reads the oldest READY row for a channel
 * and subchannel name, and the mark methods move it to CONSUMED or CONFIRMED.
 * deleteConsumedEntries later purges those rows by consumed_on. Each method borrows the caller's
 * Connection and closes only its own statement, so commit and connection lifetime stay with the
 * caller; SQLExceptions are wrapped in DAOException.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelSearchRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 *  Actual Implementation
 */
public class MessageSubchannelEntryDAOImpl {

  public static final String TABLE_NAME = "dpa_as4_subc_entries";
  /**
   * Column order must match the three placeholders bound in insertEntries: entry id, subchannel
   * id, then status.
   */
  private static final String ALL_COLUMNS=" entry_id, subc_id, entry_status ";

  /**
   * Sets status CONSUMED and stamps consumed_on with the database clock, the timestamp
   * deleteConsumedEntries later compares. The update count is ignored, so an unknown
   * entry/subchannel pair passes without error.
   */
  protected static void markAsConsumed(Connection connection, int entryId, int subcId) throws DAOException {
    PreparedStatement statement = null;
    String stmt ="update "+TABLE_NAME+" set entry_status=?, consumed_on=current_timestamp where entry_id=? and subc_id=?";

    try {
      statement = connection.prepareStatement(stmt);

      // JDBC parameter indexes are 1-based, so pre-incrementing from 0 binds 1, 2, 3 in
      // placeholder order.
      int ii=0;
      statement.setString(++ii, EntryStatus.CONSUMED.getCode());
      statement.setInt(++ii, entryId);
      statement.setInt(++ii, subcId);

      statement.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Unlike markAsConsumed this leaves consumed_on untouched. If consumed_on is still null, the row
   * never satisfies the <= test in deleteConsumedEntries.
   */
  protected static void markAsConfirmed(Connection connection, int entryId, int subcId) throws DAOException {
    PreparedStatement statement = null;
    String stmt ="update "+TABLE_NAME+" set entry_status=? where entry_id=? and subc_id=?";

    try {
      statement = connection.prepareStatement(stmt);

      int ii=0;
      statement.setString(++ii, EntryStatus.CONFIRMED.getCode());
      statement.setInt(++ii, entryId);
      statement.setInt(++ii, subcId);

      statement.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Returns the oldest READY entry of the channel for the named subchannel, with the name matched
   * case-insensitively, together with its channel-entry data and subchannel owner. Only the first
   * row is read and the status is not changed here, so callers mark it afterwards.
   * NoDataFoundException is thrown when nothing is waiting.
   */
  protected static MessageChannelEntryVO loadNextMessage(Connection con,
                                                         int msgChannelId,
                                                         String subchannelName) throws DAOException {

    PreparedStatement stmt = null;

    // The inner query keeps only link rows whose channel entry has the given mpc_id, which also
    // drops link rows without a channel entry despite the left join. The select-list order is
    // exactly what the positional getters below read.
    String stmtSQL = "select entries.entry_id, entries.subc_id, entries.mpc_id, entries.body_xml_file_path, entries.conversation_id, entries.entry_status, entries.attachment_count, entries.created_on, subc.subc_name, subc.user_id, subc.user_name " +
            " from (select subc.entry_id, subc.subc_id, subc.entry_status, mpc.mpc_id, mpc.body_xml_file_path, mpc.conversation_id, mpc.created_on, mpc.attachment_count " +
            " from "+MessageSubchannelEntryDAOImpl.TABLE_NAME+" subc" +
            " left join dpa_as4_mpc_entries mpc on subc.entry_id = mpc.entry_id " +
            " where mpc.mpc_id=?) entries" +
            " left join dpa_as4_subc subc on entries.subc_id = subc.subc_id" +
            " where entries.entry_status=? and lower(subc.subc_name)=lower(?) order by entries.created_on asc";
    try {
      stmt = con.prepareStatement(stmtSQL);
      int ii=0;

      stmt.setInt(++ii, msgChannelId);
      stmt.setString(++ii, EntryStatus.READY.getCode());
      stmt.setString(++ii, subchannelName);


      ResultSet rs = stmt.executeQuery();

      if(rs.next()==false) {
        throw new NoDataFoundException("No Messages found: "+msgChannelId);
      }
      MessageChannelEntryVO vo = new MessageChannelEntryVO(true);

      // Reset the index: columns are read by position, so adding a column means changing both the
      // select list and this sequence.
      ii=0;
      vo.setEntryId(rs.getInt(++ii));
      vo.setSubchannelId(rs.getInt(++ii));
      vo.setMpcId(rs.getInt(++ii));
      vo.setBodyXMLPath(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++ii)));
      vo.setConversationId(rs.getString(++ii));
      vo.setStatus(EntryStatus.parse(rs.getString(++ii)));
      vo.setAttachmentCount(rs.getInt(++ii));
      vo.setCreatedOn(rs.getTimestamp(++ii));
      vo.setSubchannelName(rs.getString(++ii));
      vo.setUserId(rs.getInt(++ii));
      vo.setUserName(rs.getString(++ii));

      return(vo);
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Inserts one READY row per subchannel for the same entry, reusing one prepared statement; an
   * empty list inserts nothing. A failure part way leaves earlier rows written unless the caller
   * rolls back.
   */
  protected static void insertEntries(Connection con,
                                      int entryId,
                                      List<MessageSubchannelVO> subchannels) throws DAOException {
    PreparedStatement stmt = null;

    String stmtSQL = "insert into "+TABLE_NAME+" ("+ALL_COLUMNS+") values (?, ?, ?)";
    try {
      stmt = con.prepareStatement(stmtSQL);

      for(MessageSubchannelVO subcVO:subchannels){
        int ii=0;
        stmt.setInt(++ii, entryId);
        stmt.setInt(++ii, subcVO.getId());
        stmt.setString(++ii, EntryStatus.READY.getCode());

        stmt.executeUpdate();
      }

    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Counts link rows for every entry of the channel across all subchannels and statuses, so an
   * entry linked to three subchannels counts three times.
   */
  protected static int getEntryCount(Connection con, int msgChannelId) throws DAOException {
    int count = 0;
    PreparedStatement stmt = null;

    String stmtSQL = "select count(*) from "+TABLE_NAME+" where (entry_id in (select entry_id from dpa_as4_mpc_entries where mpc_id=?))";
    try {
      stmt = con.prepareStatement(stmtSQL);
      int ii=0;
      stmt.setInt(++ii, msgChannelId);

      ResultSet rs = stmt.executeQuery();
      if(rs.next()==false) {
        throw new NoDataFoundException("No Message Channel found: "+msgChannelId);
      }
      count = rs.getInt(1);
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return(count);
  }

  /**
   * Builds the same join as loadNextMessage without the status and name conditions, then appends
   * caller filters and an optional sort. Paging happens while reading: the first offset rows are
   * skipped and at most itemsPerPage are kept. For example, offset 20 with itemsPerPage 10 returns
   * rows 21 to 30.
   */
  protected static List<MessageChannelEntryVO> loadEntries(Connection con, MessageChannelSearchRequest request) throws DAOException {
    List<MessageChannelEntryVO> ret = new ArrayList<MessageChannelEntryVO>(10);
    PreparedStatement stmt = null;

    String stmtSQL = "select entries.entry_id, entries.subc_id, entries.mpc_id, entries.body_xml_file_path, entries.conversation_id, entries.entry_status, entries.attachment_count, entries.created_on, subc.subc_name, subc.user_id, subc.user_name " +
            " from (select subc.entry_id, subc.subc_id, subc.entry_status, mpc.mpc_id, mpc.body_xml_file_path, mpc.conversation_id, mpc.created_on, mpc.attachment_count " +
            " from "+MessageSubchannelEntryDAOImpl.TABLE_NAME+" subc" +
            " left join dpa_as4_mpc_entries mpc on subc.entry_id = mpc.entry_id " +
            " where mpc.mpc_id=?) entries" +
            " left join dpa_as4_subc subc on entries.subc_id = subc.subc_id";

    // The filter clause goes after the joins and before any order by, so its placeholders follow
    // the channel id in order.
    stmtSQL += RDBMSUtilities.getFiltersClause(con, false, request.getFilters());

    if(request.getSortColumn()!=null) {
      stmtSQL += " order by " + request.getSortColumn() + " " + request.getSortOrder().getCode();
    }
    try {
      stmt = con.prepareStatement(stmtSQL);
      // Fetch size only hints how many rows the driver pulls per round trip; it does not cap the
      // result.
      stmt.setFetchSize(request.getItemsPerPage());

      int ii=0;
      stmt.setInt(++ii, request.getMessageChannel().getId());
      // ii is 1 here, telling the filter binder that one parameter is already bound.
      RDBMSUtilities.setFilterParameters(ii, stmt, request.getFilters());

      ResultSet rs = stmt.executeQuery();

      int count = 0;
      int skip = 0;
      while (rs.next()) {
        if(skip < request.getOffset()) {
          // Skip Rows:
          skip++;
          continue;
        } else {
          int i=0;
          MessageChannelEntryVO vo = new MessageChannelEntryVO(true);

          vo.setEntryId(rs.getInt(++i));
          vo.setSubchannelId(rs.getInt(++i));
          vo.setMpcId(rs.getInt(++i));
          vo.setBodyXMLPath(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
          vo.setConversationId(rs.getString(++i));
          vo.setStatus(EntryStatus.parse(rs.getString(++i)));
          vo.setAttachmentCount(rs.getInt(++i));
          vo.setCreatedOn(rs.getTimestamp(++i));
          vo.setSubchannelName(rs.getString(++i));
          vo.setUserId(rs.getInt(++i));
          vo.setUserName(rs.getString(++i));

          ret.add(vo);
          count++;

          // Stop once a page is full so the remaining rows are not read.
          if(count >= request.getItemsPerPage()) {
            break;
          }
        }
      }
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return ret;
  }

  /**
   * Same join and filters as loadEntries without sort or paging, giving the total a pager needs.
   * An aggregate without group by yields a single row.
   */
  protected static int loadEntriesCount(Connection con, MessageChannelSearchRequest request) throws DAOException {
    PreparedStatement stmt = null;

    String stmtSQL = "select count(entries.entry_id) " +
            " from (select subc.entry_id, subc.subc_id, subc.entry_status, mpc.mpc_id, mpc.body_xml_file_path, mpc.conversation_id, mpc.created_on, mpc.attachment_count " +
            " from "+MessageSubchannelEntryDAOImpl.TABLE_NAME+" subc" +
            " left join dpa_as4_mpc_entries mpc on subc.entry_id = mpc.entry_id " +
            " where mpc.mpc_id=?) entries" +
            " left join dpa_as4_subc subc on entries.subc_id = subc.subc_id";

    stmtSQL += RDBMSUtilities.getFiltersClause(con, false, request.getFilters());

    try {
      stmt = con.prepareStatement(stmtSQL);
      stmt.setFetchSize(request.getItemsPerPage());

      int ii=0;
      stmt.setInt(++ii, request.getMessageChannel().getId());
      RDBMSUtilities.setFilterParameters(ii, stmt, request.getFilters());

      ResultSet rs = stmt.executeQuery();

      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Deletes each entry/subchannel pair with one reused statement and returns the summed row
   * counts. Pairs already gone add 0, and an empty array returns 0.
   */
  protected static int deleteMultiple(Connection connection, MessageChannelEntryVO[] entries) throws DAOException {

    PreparedStatement statement = null;



    try {
      statement = connection.prepareStatement("delete from "+TABLE_NAME+" where entry_id=? and subc_id=?");

      int deleted=0;
      for(int ii=0; ii < entries.length; ii++) {
         statement.setInt(1, entries[ii].getEntryId());
         statement.setInt(2, entries[ii].getSubchannelId());
         deleted+=statement.executeUpdate();
      }
      return(deleted);
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Removes every link row of one subchannel, whatever its status.
   */
  protected static void deleteEntries(Connection connection, int subchannelId) throws DAOException {

    PreparedStatement statement = null;

    try {
      statement = connection.prepareStatement("delete from "+TABLE_NAME+" where subc_id=?");

      statement.setInt(1, subchannelId);
      statement.executeUpdate();

    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Counts link rows for an entry across all subchannels and statuses. Comparing this with
   * getUnconsumedChildCount shows how many are no longer READY.
   */
  protected static int getChildCount(Connection connection, int entryId) throws DAOException {

    PreparedStatement statement = null;

    try {
      statement = connection.prepareStatement("select count(*) from "+TABLE_NAME+" where entry_id=?");

      statement.setInt(1, entryId);

      ResultSet rs =statement.executeQuery();

      if(rs.next()==false){
        return(0);
      }

      return(rs.getInt(1));
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Only READY rows are counted, so CONSUMED and CONFIRMED rows are excluded.
   */
  protected static int getUnconsumedChildCount(Connection connection, int entryId) throws DAOException {

    PreparedStatement statement = null;

    try {
      statement = connection.prepareStatement("select count(*) from "+TABLE_NAME+" where entry_id=? and entry_status=?");

      int ii=0;
      statement.setInt(++ii, entryId);
      statement.setString(++ii, EntryStatus.READY.getCode());

      ResultSet rs =statement.executeQuery();

      if(rs.next()==false){
        return(0);
      }

      return(rs.getInt(1));
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  protected static int getEntryCountForSubchannel(Connection connection, int subcId) throws DAOException {

    PreparedStatement statement = null;

    try {
      statement = connection.prepareStatement("select count(*) from "+TABLE_NAME+" where subc_id=?");

      statement.setInt(1, subcId);

      ResultSet rs =statement.executeQuery();

      if(rs.next()==false){
        return(0);
      }

      return(rs.getInt(1));
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Removes the link rows of every subchannel owned by the user, found through
   * dpa_as4_subc.user_id.
   */
  protected static void deleteByWebUserId(Connection con, int userId) throws DAOException {

    PreparedStatement statement = null;

    try {
      statement = con.prepareStatement("delete from "+TABLE_NAME+" where subc_id in (select subc_id from dpa_as4_subc where user_id=?)");

      statement.setInt(1, userId);
      statement.executeUpdate();

    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(statement);
    }
  }

  /**
   * Purges CONSUMED and CONFIRMED rows whose consumed_on is at or before time and returns how many
   * were removed. READY rows are kept whatever their timestamps.
   */
  protected static int deleteConsumedEntries(Connection con, Timestamp time) throws DAOException {
    PreparedStatement ps = null;

    String sql = "delete from " + TABLE_NAME + " where consumed_on <= ? and entry_status in (?, ?)";

    try {
      ps = con.prepareStatement(sql);

      ps.setTimestamp(1, time);
      ps.setString(2, EntryStatus.CONSUMED.getCode());
      ps.setString(3, EntryStatus.CONFIRMED.getCode());

      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }
}
