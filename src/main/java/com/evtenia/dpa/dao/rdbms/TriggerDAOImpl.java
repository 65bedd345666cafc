/*
 * Stores and reads triggers in a relational database. Each row in dpa_trigger is joined to its row
 * in dpa_trigger_action and owns ordered rows in dpa_trigger_condition. Full reads map a joined
 * row through currentRowToTriggerVO and then load that trigger's conditions with getConditions on
 * the same connection; the listing queries fill only a few summary fields. Writes to the three
 * tables are separate calls, so saving a trigger means pairing insert or update with the action
 * and condition methods on a connection the caller controls. Passwords are encrypted on write and
 * decrypted on read, and priorities order triggers within one event type.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDAO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Singleton reached through getInstance. It declares no instance fields, so all state lives in the
 * database and in the connections that callers pass in.
 */
public class TriggerDAOImpl implements TriggerDAO {

  private TriggerDAOImpl() {
  }

  /**
   * The JVM initializes this nested holder only when getInstance first reads INSTANCE, so the
   * single instance is created lazily and exactly once.
   */
  private static class TriggerDAOHolder {
    public final static TriggerDAOImpl INSTANCE = new TriggerDAOImpl();
  }

  public synchronized static TriggerDAO getInstance() {
    return TriggerDAOHolder.INSTANCE;
  }

  /**
   * Loads one trigger together with its action and conditions. Because the query is an inner join,
   * a trigger that has no action row raises NoDataFoundException exactly as a missing ID does.
   * Only the first joined row is mapped.
   */
  @Override
  public TriggerVO getDetails(Connection con, int triggerID) throws DAOException {
    PreparedStatement ps = null;
    try {
      StringBuilder sb = new StringBuilder();
      sb.append(
          "select t.trg_id, t.trg_name, t.trg_desc, t.trg_status, t.trg_stop_processing, t.event_type_id, t.priority, t.service, t.created_by, t.created_on, t.modified_by, t.modified_on, a.action_type, a.action_obj, t.domain_id, t.proj_loc, t.run_user, t.user_password");
      sb.append(" from dpa_trigger t, dpa_trigger_action a");
      sb.append(" where a.trg_id = t.trg_id and t.trg_id = ?");
      sb.append(" order by event_type_id asc, priority asc");
      ps = con.prepareStatement(sb.toString());
      int index = 0;
      ps.setInt(++index, triggerID);
      ResultSet rs = ps.executeQuery();
      // The empty TriggerVO is replaced when a row matches. When no row matches the method throws,
      // so this placeholder is never returned.
      TriggerVO ret_value = new TriggerVO();
      if (rs.next()) {
        ret_value = currentRowToTriggerVO(rs);
        // Conditions come from a second query on the same connection, run after the trigger row
        // has been mapped.
        ret_value.setConditions(this.getConditions(con, ret_value.getId()));
      } else {
        throw new NoDataFoundException("No Record(s) Found");
      }
      return ret_value;
    } catch (NoDataFoundException ndf) {
      throw ndf;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Deletes only the dpa_trigger row with trg's ID and returns the number of rows affected, or 0
   * when none match. The method itself removes no action or condition rows; deleteAction and
   * deleteConditions do that. It is synchronized on the singleton, so it never runs at the same
   * time as insert.
   */
  @Override
  public synchronized int delete(Connection con, TriggerVO trg) throws DAOException {
    int trigger_id = trg.getId();
    PreparedStatement ps = null;
    try {
      String query = "delete from dpa_trigger where trg_id=?";
      ps = con.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, trigger_id);
      return ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Returns every active trigger, fully loaded, on a connection it opens and closes itself. Rows
   * are ordered by event type and then by priority, so the triggers of one event arrive together
   * in priority order. Each trigger costs one extra query for its conditions.
   */
  @Override
  public List<TriggerVO> getActiveTriggers() throws DAOException {
    Connection conn = null;
    PreparedStatement ps = null;
    try {
      conn = RDBMSDataSource.getConnection();
      StringBuilder sb = new StringBuilder();
      sb.append(
          "select t.trg_id, t.trg_name, t.trg_desc, t.trg_status, t.trg_stop_processing, t.event_type_id, t.priority, t.service, t.created_by, t.created_on, t.modified_by, t.modified_on, a.action_type, a.action_obj, t.domain_id, t.proj_loc, t.run_user, t.user_password");
      sb.append(" from dpa_trigger t, dpa_trigger_action a");
      sb.append(" where a.trg_id = t.trg_id and trg_status=? ");
      sb.append("order by event_type_id asc, priority asc");
      ps = conn.prepareStatement(sb.toString());
      int index = 0;
      // "A" marks an active trigger. validate accepts only "A" and "I" as status values.
      ps.setString(++index, "A");
      ResultSet rs = ps.executeQuery();
      List<TriggerVO> ret_value = new ArrayList<>();
      while (rs.next()) {
        TriggerVO trg = currentRowToTriggerVO(rs);
        trg.setConditions(getConditions(conn, trg.getId()));
        ret_value.add(trg);
      }
      return ret_value;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.close(conn, ps);
    }
  }

  /**
   * Counts the joined trigger and action rows that pass the filters and domains. Values must be
   * bound in the order their clauses were appended: filter values first, then domain values
   * starting at the index that setFilterParameters returns. The result is 0 if the query yields no
   * row.
   */
  @Override
  public int getTriggerCount(Connection con, List<BaseFilter> filters, List<DomainVO> doms)
      throws DAOException {
    PreparedStatement ps = null;

    int ret_value = 0;
    try {
      String query = "";
      query = "select count(*) from dpa_trigger t, dpa_trigger_action a where a.trg_id = t.trg_id ";
      String f_clause = RDBMSUtilities.getFiltersClause(con, true, filters);
      query = query + f_clause;
      String d_clause = RDBMSUtilities.getDomainWhereClause(doms, query, true);

      ps = con.prepareStatement(query + d_clause);

      int index = 0;
      index = RDBMSUtilities.setFilterParameters(index, ps, filters);
      RDBMSUtilities.addDomainParameters(index, ps, doms);

      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        ret_value = rs.getInt(1);
      }
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
    return ret_value;
  }

  /**
   * Returns one page of fully loaded triggers. The select, from, where and order-by pieces are
   * passed separately to buildPaginatedQuery, which combines them with startIndex and count.
   * Filter and domain values are then bound in the same order as in the filtered getTriggerCount.
   * count also sets the result list's initial capacity.
   */
  @Override
  public List<TriggerVO> getTriggers(Connection con, List<BaseFilter> filters, List<DomainVO> doms,
      int startIndex, int count, String orderCol, SortOrder sort) throws DAOException {
    List<TriggerVO> ret_value = new ArrayList<>(count);
    PreparedStatement ps = null;

    try {
      String s1 =
          "select t.trg_id, t.trg_name, t.trg_desc, t.trg_status, t.trg_stop_processing, t.event_type_id, t.priority, t.service, t.created_by, t.created_on, t.modified_by, t.modified_on, a.action_type, a.action_obj, t.domain_id, t.proj_loc, t.run_user, t.user_password ";
      String s2 = "from dpa_trigger t, dpa_trigger_action a ";
      String f_clause = RDBMSUtilities.getFiltersClause(con, true, filters);
      String s3 = "where a.trg_id = t.trg_id " + f_clause;
      String s = RDBMSUtilities.getDomainWhereClause(doms, s3, true);

      String query = s3 + s;
      // The column name and sort direction are spliced into the SQL text, because JDBC
      // placeholders can only stand for values.
      String s4 = "order by " + orderCol + " " + sort.getCode();

      ps = con.prepareStatement(
          RDBMSUtilities.buildPaginatedQuery(s1, s2, query, s4, startIndex, count));
      int index = 0;

      index = RDBMSUtilities.setFilterParameters(index, ps, filters);
      RDBMSUtilities.addDomainParameters(index, ps, doms);
      ResultSet rs = ps.executeQuery();

      while (rs.next()) {
        TriggerVO trg = currentRowToTriggerVO(rs);
        trg.setConditions(this.getConditions(con, trg.getId()));
        ret_value.add(trg);
      }
    } catch (SQLException se) {
      throw new DAOException(se);
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
    return ret_value;
  }

  /**
   * Finds a trigger by name within one event type, ignoring case. The lower-cased copy in
   * trg_name_lc, written by insert and update, is compared with lower() of the argument. Passing
   * false for inclConds skips the conditions query, so the conditions keep TriggerVO's default.
   * The method opens and closes its own connection, and only the first matching row is mapped.
   */
  @Override
  public TriggerVO findTriggerByName(String name, int eventID, boolean inclConds)
      throws DAOException {
    Connection conn = null;
    PreparedStatement ps = null;
    try {
      conn = RDBMSDataSource.getConnection();
      StringBuilder sb = new StringBuilder();
      sb.append(
          "select t.trg_id, t.trg_name, t.trg_desc, t.trg_status, t.trg_stop_processing, t.event_type_id, t.priority, t.service, t.created_by, t.created_on, t.modified_by, t.modified_on, a.action_type, a.action_obj, t.domain_id, t.proj_loc, t.run_user, t.user_password");
      sb.append(" from dpa_trigger t, dpa_trigger_action a");
      sb.append(" where a.trg_id = t.trg_id and t.trg_name_lc = lower(?) and event_type_id=?");
      sb.append(" order by event_type_id asc, priority asc");
      ps = conn.prepareStatement(sb.toString());

      int index = 0;
      ps.setString(++index, name);
      ps.setInt(++index, eventID);
      ResultSet rs = ps.executeQuery();
      TriggerVO ret_value = new TriggerVO();

      if (rs.next()) {
        ret_value = currentRowToTriggerVO(rs);
        if (inclConds) {
          ret_value.setConditions(this.getConditions(conn, ret_value.getId()));
        }
      } else {
        throw new NoDataFoundException("No Record(s) Found");
      }
      return ret_value;
    } catch (NoDataFoundException ndf) {
      throw ndf;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.close(conn, ps);
    }
  }

  /**
   * Pages through the active triggers held by TriggerCache. Unlike the no-argument overload, this
   * method sends no query itself.
   */
  @Override
  public List<TriggerVO> getActiveTriggers(int offset, int limit) throws DAOException {
    return TriggerCache.getInstance().getTriggers(offset, limit);
  }

  /**
   * Inserts the dpa_trigger row and returns the new ID taken from the dpa_trigger sequence; the
   * action and conditions are written by separate calls. The priority is set to one past the
   * current maximum for the event type and is also written back into trg. created_by and
   * modified_by are stored in lower case, and both timestamps come from the database clock.
   */
  @Override
  public synchronized int insert(Connection con, TriggerVO trg) throws DAOException {
    int ret_id = 0;
    PreparedStatement ps = null;
    StringBuilder sb = new StringBuilder();
    sb.append("insert into dpa_trigger(");
    sb.append("trg_id, trg_name, trg_name_lc, trg_desc, trg_status, trg_stop_processing,");
    sb.append("event_type_id, priority, service, created_by, created_on, modified_by,");
    sb.append("modified_on, domain_id, proj_loc, run_user, user_password");
    sb.append(")values(");
    // The 17 columns take 15 placeholders, because created_on and modified_on use
    // current_timestamp. Placeholders 3, 10 and 11 are wrapped in lower(), and the bind order
    // below must follow this column list exactly.
    sb.append("?, ?, lower(?), ?, ?, ?, ?, ?, ?, lower(?), current_timestamp, lower(?),");
    sb.append(" current_timestamp, ?, ?, ?, ?)");
    String query = sb.toString();
    try {
      // getNextPriority opens a separate connection for its max() query instead of using con.
      ret_id = RDBMSDataSource.getNextIntForSequence("dpa_trigger");
      int next_priority = getNextPriority(trg.getEventTypeID());

      ps = con.prepareStatement(query);
      int index = 0;

      trg.setPriority(next_priority);

      ps.setInt(++index, ret_id);
      // The trimmed name is bound twice: once as typed and once for the lower-cased trg_name_lc. A
      // null name throws NullPointerException here, which the catch below wraps in DAOException.
      String strName = trg.getName().trim();
      ps.setString(++index, strName);
      ps.setString(++index, strName);
      ps.setString(++index, trg.getDescription());
      // The status char is stored as a one-character string; for example, 'A' becomes "A".
      ps.setString(++index, String.valueOf(trg.getStatus()));
      // Written through getBooleanAsString and read back by getStringAsBoolean in
      // currentRowToTriggerVO.
      ps.setString(++index, RDBMSUtilities.getBooleanAsString(trg.isStopProcessing()));
      ps.setInt(++index, trg.getEventTypeID());
      ps.setInt(++index, next_priority);
      ps.setInt(++index, trg.getService());
      ps.setString(++index, trg.getCreatedBy());
      ps.setString(++index, trg.getModifiedBy());
      ps.setInt(++index, trg.getDomain().getId());

      // getEmptyStringAsSpace converts the value before storage, and currentRowToTriggerVO
      // reverses it with getSpaceAsEmptyString when reading.
      ps.setString(++index, RDBMSUtilities
          .getEmptyStringAsSpace(trg.getProject()));
      ps.setString(++index, RDBMSUtilities
          .getEmptyStringAsSpace(trg.getRunUser()));
      String password = trg.getPassword();
      // Only a non-empty password is encrypted. An empty or null one goes to getEmptyStringAsSpace
      // as it is, and on read the stored value maps back to empty without any decryption attempt.
      if (!StringUtilities.isEmpty(password)) {
        password = EncryptionTool.encryptPassword(password);
      }
      ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(password));

      ps.executeUpdate();
    } catch (SQLException e) {
      if (RDBMSDataSource.isDataIntegrityException(e)) {
        throw new DataIntegrityException(e);
      }
      throw new DAOException(e);
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
    return ret_id;
  }

  /**
   * Rewrites every editable column of the row whose trg_id equals trg.getId(); created_by and
   * created_on keep their inserted values. Unlike insert and delete, this method is not
   * synchronized, and it does not report how many rows changed.
   */
  @Override
  public void update(Connection conn, TriggerVO trg) throws DAOException {
    PreparedStatement ps = null;
    final String query =
        "update dpa_trigger set trg_name=?, trg_name_lc=lower(?), trg_desc=?, trg_status=?, "
            + "trg_stop_processing=?, event_type_id=?, priority=?, service=?, modified_by=lower(?), modified_on=current_timestamp, "
            + "domain_id=?, proj_loc=?, run_user=?, user_password=? where trg_id=?";
    try {
      int next_priority = trg.getPriority();
      // A priority of 0 counts as unset and is replaced by one past the event type's maximum; for
      // example, a maximum of 4 gives 5. Unlike insert, the new value is not written back into
      // trg.
      if (next_priority == 0) {
        next_priority = getNextPriority(trg.getEventTypeID());
      }
      int trigger_id = trg.getId();
      ps = conn.prepareStatement(query);
      int index = 0;

      String strName = trg.getName().trim();
      ps.setString(++index, strName);
      ps.setString(++index, strName);
      ps.setString(++index, trg.getDescription());
      ps.setString(++index, String.valueOf(trg.getStatus()));
      ps.setString(++index, RDBMSUtilities.getBooleanAsString(trg.isStopProcessing()));
      ps.setInt(++index, trg.getEventTypeID());
      ps.setInt(++index, next_priority);
      ps.setInt(++index, trg.getService());
      ps.setString(++index, trg.getModifiedBy());
      ps.setInt(++index, trg.getDomain().getId());
      ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(trg.getProject()));
      ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(trg.getRunUser()));
      String password = trg.getPassword();
      if (!StringUtilities.isEmpty(password)) {
        password = EncryptionTool.encryptPassword(password);
      }
      // The password in trg is plain text, because currentRowToTriggerVO decrypts on read. A
      // trigger that is loaded and then saved is therefore encrypted once again from plain text,
      // not encrypted twice.
      ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(password));
      ps.setInt(++index, trigger_id);
      ps.executeUpdate();
    } catch (SQLException e) {
      if (RDBMSDataSource.isDataIntegrityException(e)) {
        throw new DataIntegrityException(e);
      }
      throw new DAOException(e);
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Maps the current row of the 18-column joined select shared by getDetails, getActiveTriggers,
   * the paged getTriggers, findTriggerByName and getTriggersByExecutionOrder. Columns are read by
   * position, so all five select lists must keep this exact order. The action is built from
   * columns 13 and 14, and column 15 is turned into a domain through DomainWorker.
   */
  private final TriggerVO currentRowToTriggerVO(ResultSet rs)
      throws SQLException, UnsupportedEncodingException, CryptoException {
    TriggerVO trg = new TriggerVO();
    int index = 0;

    int trigger_id = rs.getInt(++index);
    trg.setId(trigger_id);
    trg.setName(rs.getString(++index));
    trg.setDescription(rs.getString(++index));
    // Only the first character of the status column is kept. A null value here throws
    // NullPointerException.
    trg.setStatus(rs.getString(++index).charAt(0));
    trg.setStopProcessing(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    trg.setEventTypeID(rs.getInt(++index));
    trg.setPriority(rs.getInt(++index));
    // The service is read as a short, while insert and update bind it with setInt.
    trg.setService(rs.getShort(++index));
    trg.setCreatedBy(rs.getString(++index));
    trg.setCreatedOn(rs.getTimestamp(++index));
    trg.setModifiedBy(rs.getString(++index));
    trg.setModifiedOn(rs.getTimestamp(++index));
    ActionVO action = new ActionVO();
    action.setTriggerID(trigger_id);
    action.setType(rs.getShort(++index));
    action.setXml(rs.getBytes(++index));
    trg.setAction(action);
    trg.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
    trg.setProject(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
    trg.setRunUser(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));

    // A stored password is decrypted only when it is non-empty after getSpaceAsEmptyString; a
    // decryption failure surfaces as CryptoException to the calling method.
    String pwd = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index));
    if (!StringUtilities.isEmpty(pwd)) {
      pwd = EncryptionTool.decryptPassword(pwd);
    }
    trg.setPassword(pwd);
    return trg;
  }

  /**
   * Returns one past the highest priority for the event type. When the event has no triggers,
   * max() still returns one row holding SQL NULL, which getInt reads as 0, so the result is 1. For
   * example, priorities 1, 2 and 5 give 6. Runs on its own connection, which is closed in finally.
   */
  private final int getNextPriority(int eventID) throws DAOException {
    Connection conn = null;
    PreparedStatement ps = null;
    final String query = "select max(priority) from dpa_trigger where event_type_id=?";
    try {
      conn = RDBMSDataSource.getConnection();
      ps = conn.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, eventID);
      ResultSet rs = ps.executeQuery();
      // This default of 1 applies only if the query returns no row at all.
      int priority = 1;
      if (rs.next()) {
        priority = rs.getInt(1) + 1;
      }
      return priority;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.close(conn, ps);
    }
  }

  /**
   * Renumbers the event type's triggers as 1, 2, 3 and so on, in their current priority order,
   * which closes any gaps; for example, priorities 2, 5 and 9 become 1, 2 and 3. Each row gets its
   * own UPDATE on the same connection while the select's result set is still open. Rows with equal
   * priority keep whatever order the database returns them in.
   */
  @Override
  public void updatePriorities(Connection conn, int eventID) throws DAOException {
    PreparedStatement ps = null;
    final String query = "select trg_id from dpa_trigger where event_type_id=? order by priority asc";
    try {
      ps = conn.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, eventID);
      ResultSet rs = ps.executeQuery();
      int i = 0;
      while (rs.next()) {
        index = 0;
        int trg_id = rs.getInt(++index);
        // The pre-increment gives the first row priority 1.
        updatePriority(conn, trg_id, ++i);
      }
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Sets the priority unconditionally; updatePriorities is its only caller.
   */
  private void updatePriority(Connection conn, int triggerID, int priority) throws DAOException {
    PreparedStatement ps = null;
    final String query = "update dpa_trigger set priority=? where trg_id=?";
    try {
      ps = conn.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, priority);
      ps.setInt(++index, triggerID);
      ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Conditional update: the row changes only while its priority still equals oldPriority. The
   * method returns 1 when the change was applied, and 0 when the priority has already moved or the
   * trigger no longer exists.
   */
  @Override
  public int updatePriority(Connection conn, int triggerID, int oldPriority, int newPriority)
      throws DAOException {
    PreparedStatement ps = null;
    final String query = "update dpa_trigger set priority=? where trg_id=? and priority=?";
    try {
      ps = conn.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, newPriority);
      ps.setInt(++index, triggerID);
      ps.setInt(++index, oldPriority);
      return ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Removes every action row of the trigger and returns no count, so deleting a trigger that has
   * no action is not an error.
   */
  @Override
  public void deleteAction(Connection con, int triggerID) throws DAOException {
    PreparedStatement ps = null;
    final String query = "delete from dpa_trigger_action where trg_id=?";
    try {
      ps = con.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, triggerID);
      ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Writes one action row. A null XML payload is bound with setNull, using the blob SQL type that
   * RDBMSDataSource reports, because setBytes needs a value; validate rejects a null payload
   * before this point.
   */
  @Override
  public void insertAction(Connection con, int triggerID, ActionVO a) throws DAOException {
    PreparedStatement ps = null;
    final String query = "insert into dpa_trigger_action(trg_id, action_type, action_obj) values(?, ?, ?)";
    try {
      ps = con.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, triggerID);
      ps.setShort(++index, a.getType());
      byte[] xml = a.getXml();
      if (xml != null) {
        ps.setBytes(++index, xml);
      } else {
        ps.setNull(++index, RDBMSDataSource.getBlobDataType());
      }
      ps.executeUpdate();
    } catch (SQLException e) {
      if (RDBMSDataSource.isDataIntegrityException(e)) {
        throw new DataIntegrityException(e);
      }
      throw new DAOException(e);
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Removes every condition row of the trigger. insertConditions always numbers from 1, so calling
   * it again without this delete adds a second set of rows numbered 1, 2 and so on.
   */
  @Override
  public void deleteConditions(Connection con, int triggerID) throws DAOException {
    PreparedStatement ps = null;
    final String query = "delete from dpa_trigger_condition where trg_id=?";
    try {
      ps = con.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, triggerID);
      ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Returns the trigger's conditions in stored priority order, which is the order insertConditions
   * wrote them, or an empty list if there are none.
   */
  private final List<ConditionVO> getConditions(Connection con, int triggerID) throws DAOException {
    PreparedStatement ps = null;
    final String query =
        "select trg_id, att_id, exp_id, cond_value, open_paren, close_paren, operand, priority from dpa_trigger_condition where trg_id=? order by priority asc";
    try {
      ps = con.prepareStatement(query);
      int index = 0;
      ps.setInt(++index, triggerID);
      ResultSet rs = ps.executeQuery();
      List<ConditionVO> conds = new ArrayList<>();
      while (rs.next()) {
        index = 0;
        ConditionVO cond = new ConditionVO();
        cond.setTriggerId(rs.getInt(++index));
        cond.setAttributeId(rs.getInt(++index));
        cond.setExpressionId(rs.getInt(++index));
        cond.setValue(rs.getString(++index));
        cond.setOpenParen(rs.getString(++index));
        cond.setCloseParen(rs.getString(++index));
        cond.setOperand(rs.getString(++index));
        // A NULL operand is turned into an empty string, reversing insertConditions, which stores
        // an empty operand as NULL.
        if (cond.getOperand() == null) {
          cond.setOperand("");
        }
        cond.setPriority(rs.getInt(++index));
        conds.add(cond);
      }
      return conds;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Inserts the conditions in list order, with one executeUpdate per element on a single reused
   * statement. The stored priority is the element's 1-based position in the list, not the
   * ConditionVO's own priority, so list order becomes read order. An empty list writes nothing. A
   * failure partway through leaves the earlier rows to the caller's transaction handling.
   */
  @Override
  public void insertConditions(Connection con, int triggerID, List<ConditionVO> conditions)
      throws DAOException {
    PreparedStatement ps = null;
    final String query =
        "insert into dpa_trigger_condition(trg_id, att_id, exp_id, cond_value, open_paren, close_paren, operand, priority) values(?, ?, ?, ?, ?, ?, ?, ?)";
    try {
      ps = con.prepareStatement(query);
      int priority = 0;
      for (ConditionVO cond : conditions) {
        int index = 0;
        ps.setInt(++index, triggerID);
        ps.setInt(++index, cond.getAttributeId());
        ps.setInt(++index, cond.getExpressionId());
        ps.setString(++index, cond.getValue());
        ps.setString(++index, cond.getOpenParen());
        ps.setString(++index, cond.getCloseParen());
        // An empty or null operand is stored as a CHAR NULL.
        if (StringUtilities.isEmpty(cond.getOperand())) {
          ps.setNull(++index, Types.CHAR);
        } else {
          ps.setString(++index, cond.getOperand());
        }
        ps.setInt(++index, ++priority);
        ps.executeUpdate();
      }
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Checks a trigger before it is written. Checks on the name, description, status, service and
   * each condition's fields go through RDBMSUtilities helpers that are given the errors list.
   * Lookups of the event type, each condition's attribute and expression, and the action type stop
   * at the first failure by throwing ValidationException with the errors gathered so far. Setting
   * allFields adds checks on the audit columns.
   */
  @Override
  public void validate(TriggerVO trg, boolean allFields) throws ValidationException {
    RDBMSDAOFactory rdbmsFactory = RDBMSDAOFactory.getInstance();
    List<Message> errors = new ArrayList<>();
    final String translation = getBundleString("column.name");
    RDBMSUtilities.validateAttributeNotNull(trg.getName(), translation, "Trigger", errors);
    // The name may hold at most 50 characters and the description at most 512.
    RDBMSUtilities.validateString(trg.getName(), translation, "Trigger", 50, false, errors);
    RDBMSUtilities.validateString(trg.getDescription(), getBundleString("column.description"),
        trg.getName(), 512, true, errors);
    List<String> validValues = null;
    final String translation_1 = getBundleString("column.status");
    validValues = new ArrayList<>();
    // Only the statuses "A" and "I" are accepted.
    Collections.addAll(validValues, new String[] {"A", "I"});
    RDBMSUtilities.validateStringInList(String.valueOf(trg.getStatus()), translation_1,
        trg.getName(), validValues, false, errors);
    try {
      // Only the existence of the event type is checked; any DAOException from the lookup counts
      // as an invalid ID.
      rdbmsFactory.getEventTypeDAO().getEventType(trg.getEventTypeID());
    } catch (DAOException ex) {
      String msg =
          MessageFormat.format(getBundleString("error.invalidEventTypeId"), trg.getName(), trg
              .getEventTypeID());
      errors.add(new Message(msg));
      throw new ValidationException(errors);
    }
    RDBMSUtilities.validateIntMin(trg.getService(), getBundleString("column.service"),
        trg.getName(), 0, errors);

    for (ConditionVO cond : trg.getConditions()) {
      try {
        rdbmsFactory.getAttributeDAO().getAttribute(cond.getAttributeId());
      } catch (DAOException ex) {
        String msg =
            MessageFormat.format(getBundleString("error.invalidAttributeId"), trg.getName(), cond
                .getAttributeId());
        errors.add(new Message(msg));
        throw new ValidationException(errors);
      }
      try {
        // Expressions are looked up through ProjectAPI with a new SystemSession, not through this
        // DAO layer.
        ProjectAPI.getExpression(new SystemSession(), cond.getExpressionId());
      } catch (DAOException ex) {
        String msg =
            MessageFormat.format(getBundleString("error.invalidExpressionId"), trg.getName(), cond
                .getExpressionId());
        errors.add(new Message(msg));
        throw new ValidationException(errors);
      }

      RDBMSUtilities.validateString(cond.getValue(), getBundleString("column.value"),
          trg.getName(), 1024, true, errors);
      RDBMSUtilities.validateString(cond.getOpenParen(), getBundleString("column.openParen"),
          trg.getName(), 20, true, errors);
      RDBMSUtilities.validateString(cond.getCloseParen(), getBundleString("column.closeParen"),
          trg.getName(), 20, true, errors);
      // The operand is limited to one character, matching the CHAR binding in insertConditions.
      RDBMSUtilities.validateString(cond.getOperand(), getBundleString("column.operand"),
          trg.getName(), 1, true, errors);
      RDBMSUtilities.validateIntMin(cond.getPriority(), getBundleString("column.priority"),
          trg.getName(), 0, errors);
    }
    // The short action code is matched by a linear search over ActionType.values(); a code that
    // matches no constant is rejected.
    ActionType actionType = null;
    ActionVO action = trg.getAction();
    short type = action.getType();
    ActionType[] values = ActionType.values();
    for (ActionType val : values) {
      if (val.getCode() == type) {
        actionType = val;
        break;
      }
    }
    if (actionType == null) {
      String msg =
          MessageFormat.format(getBundleString("error.invalidActionType"), trg.getName(), action
              .getType());
      errors.add(new Message(msg));
      throw new ValidationException(errors);
    }
    RDBMSUtilities.validateAttributeNotNull(action.getXml(), getBundleString("column.xml"), trg
        .getName(), errors);

    // createdBy may hold at most 20 characters and modifiedBy at most 64; both timestamps must be
    // non-null.
    if (allFields) {
      RDBMSUtilities.validateString(trg.getCreatedBy(), getBundleString("column.createdBy"), trg
          .getName(), 20, true, errors);
      RDBMSUtilities.validateAttributeNotNull(trg.getCreatedOn(), getBundleString("column.createdOn"),
          trg.getName(), errors);
      RDBMSUtilities.validateString(trg.getModifiedBy(), getBundleString("column.modifiedBy"), trg
          .getName(), 64, false, errors);
      RDBMSUtilities.validateAttributeNotNull(trg.getModifiedOn(), getBundleString("column.modifiedOn"),
          trg.getName(), errors);
    }
  }

  /**
   * Counts dpa_trigger rows in the given domains without the action join, so a trigger that has no
   * action row is counted here but not by the filtered overload. Domain values are bound starting
   * from index 0. count(*) always returns one row, so the NoDataFoundException branch is not
   * reached in normal use.
   */
  @Override
  public int getTriggerCount(Connection con, List<DomainVO> doms) throws DAOException {
    PreparedStatement ps = null;
    try {
      String d_clause =
          RDBMSUtilities.getDomainWhereClause(doms, false, true);
      ps =
          con.prepareStatement("select count(*) from dpa_trigger" + d_clause);
      int index = 0;
      RDBMSUtilities.addDomainParameters(index, ps, doms);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        return rs.getInt(1);
      } else {
        throw new NoDataFoundException("Nothing to count");
      }
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Counts all triggers regardless of domain, returning 0 if no row comes back.
   */
  @Override
  public int getTriggerCount(Connection con) throws DAOException {
    PreparedStatement ps = null;
    try {
      ps = con.prepareStatement("select count(*) from dpa_trigger");
      int recordCount = 0;
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        recordCount = rs.getInt(1);
      }
      return recordCount;
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Lists the triggers whose run user matches case-insensitively, sorted by name. Only eight
   * summary fields are filled: no action, conditions, priority or password. A null runUser throws
   * NullPointerException, which is wrapped in DAOException.
   */
  @Override
  public List<TriggerVO> getTriggersByUser(Connection con, String runUser) throws DAOException {
    PreparedStatement ps = null;
    try {
      ps =
          con.prepareStatement(
              "select trg_id, trg_name, event_type_id, trg_desc, trg_status, modified_on, modified_by, domain_id"
                  + " from dpa_trigger where lower(run_user)=?" + " order by trg_name");

      int index = 0;
      ps.setString(++index, runUser.toLowerCase());
      ResultSet rs = ps.executeQuery();
      List<TriggerVO> ret_value = new ArrayList<>();
      TriggerVO trg;
      while (rs.next()) {
        trg = new TriggerVO();
        index = 0;
        trg.setId(rs.getInt(++index));
        trg.setName(rs.getString(++index));
        trg.setEventTypeID(rs.getInt(++index));
        trg.setDescription(rs.getString(++index));
        trg.setStatus(rs.getString(++index).charAt(0));
        trg.setModifiedOn(rs.getTimestamp(++index));
        trg.setModifiedBy(rs.getString(++index));
        trg.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
        ret_value.add(trg);
      }
      return ret_value;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Lists triggers whose project location matches case-insensitively, with the domain clause built
   * from getDomainWhereClause and sorted by name. Only the location value is bound here. The
   * summary fields match getTriggersByUser.
   */
  @Override
  public List<TriggerVO> getTriggersByProjectLocation(Connection con, String projectLocation,
      DomainVO domain) throws DAOException {
    PreparedStatement ps = null;
    try {
      ps =
          con.prepareStatement("select trg_id, trg_name, event_type_id, trg_desc, trg_status, modified_on, modified_by, domain_id"
              + " from dpa_trigger where lower(proj_loc)=?"
              + RDBMSUtilities.getDomainWhereClause(domain, true, false)
              + "order by trg_name");
      int index = 0;
      ps.setString(++index, projectLocation.toLowerCase());
      ResultSet rs = ps.executeQuery();
      List<TriggerVO> ret_value = new ArrayList<>();
      TriggerVO trg;
      while (rs.next()) {
        trg = new TriggerVO();
        index = 0;
        trg.setId(rs.getInt(++index));
        trg.setName(rs.getString(++index));
        trg.setEventTypeID(rs.getInt(++index));
        trg.setDescription(rs.getString(++index));
        trg.setStatus(rs.getString(++index).charAt(0));
        trg.setModifiedOn(rs.getTimestamp(++index));
        trg.setModifiedBy(rs.getString(++index));
        trg.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
        ret_value.add(trg);
      }
      return ret_value;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Lists the summary fields of one event type's triggers in the given domains, sorted by name.
   * The event type takes placeholder 1, and the domain values follow from index 1. This select
   * lists domain_id before event_type_id, so its mapping reads columns in a different order from
   * the other summary queries.
   */
  @Override
  public List<TriggerVO> getTriggers(Connection con, int eventType, List<DomainVO> doms)
      throws DAOException {
    PreparedStatement ps = null;
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("select trg_id, trg_name, trg_desc, trg_status, modified_on, modified_by, domain_id, event_type_id");
      sb.append(" from dpa_trigger where event_type_id = ? ");
      String f_clause = RDBMSUtilities.getDomainWhereClause(doms, true, true);
      sb.append(f_clause).append("order by trg_name");

      ps =
          con.prepareStatement(sb.toString());
      int index = 0;
      ps.setInt(++index, eventType);
      RDBMSUtilities.addDomainParameters(index, ps, doms);

      ResultSet rs = ps.executeQuery();
      List<TriggerVO> ret_value = new ArrayList<>();
      TriggerVO trg;
      while (rs.next()) {
        trg = new TriggerVO();
        index = 0;
        trg.setId(rs.getInt(++index));
        trg.setName(rs.getString(++index));
        trg.setDescription(rs.getString(++index));
        trg.setStatus(rs.getString(++index).charAt(0));
        trg.setModifiedOn(rs.getTimestamp(++index));
        trg.setModifiedBy(rs.getString(++index));
        trg.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
        trg.setEventTypeID(rs.getInt(++index));

        ret_value.add(trg);
      }
      return ret_value;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Returns every trigger of the event type, fully loaded and in priority order, whatever its
   * status and domain.
   */
  @Override
  public List<TriggerVO> getTriggersByExecutionOrder(Connection con, int eventType)
      throws DAOException {
    PreparedStatement ps = null;
    try {
      StringBuilder sb = new StringBuilder();
      sb.append(
          "select t.trg_id, t.trg_name, t.trg_desc, t.trg_status, t.trg_stop_processing, t.event_type_id, t.priority, t.service, t.created_by, t.created_on, t.modified_by, t.modified_on, a.action_type, a.action_obj, t.domain_id, t.proj_loc, t.run_user, t.user_password");
      sb.append(" from dpa_trigger t, dpa_trigger_action a");
      sb.append(" where a.trg_id = t.trg_id and t.event_type_id = ?");
      sb.append(" order by priority asc");

      ps =
          con.prepareStatement(sb.toString());
      int index = 0;
      ps.setInt(++index, eventType);
      ResultSet rs = ps.executeQuery();
      List<TriggerVO> ret_value = new ArrayList<>();
      TriggerVO trg;
      while (rs.next()) {
        trg = currentRowToTriggerVO(rs);
        trg.setConditions(this.getConditions(con, trg.getId()));
        ret_value.add(trg);
      }
      return ret_value;
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Sets the same encrypted password on every trigger whose run user matches case-insensitively,
   * and returns the number of rows changed. Unlike insert and update, the password is encrypted
   * even when it is empty.
   */
  @Override
  public int updateUserPassword(Connection con, String runUser, final String password,
      String modifiedBy) throws DAOException {
    PreparedStatement ps = null;
    int count = 0;
    try {
      ps =
          con.prepareStatement(
              "update dpa_trigger set user_password=?, "
                  + "modified_by=lower(?), modified_on=current_timestamp where lower(run_user)=?");

      int index = 0;
      ps.setString(++index, EncryptionTool.encryptPassword(password));
      ps.setString(++index, modifiedBy);
      ps.setString(++index, runUser.toLowerCase());
      return ps.executeUpdate();
    } catch (Throwable e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Counts the triggers in one domain that have exactly this project location. The comparison is
   * case-sensitive, unlike getTriggersByProjectLocation. The count stays 0 if no row comes back.
   */
  @Override
  public int getCountByProjectLocation(final Connection connection, final int domainId, final String projectLocation)
      throws DAOException {
    int count = 0;
    PreparedStatement pstmt = null;

    try {
      final String query = "select count(*) from dpa_trigger where domain_id = ? and proj_loc = ?";

      pstmt = connection.prepareStatement(query);

      int index = 0;

      pstmt.setInt(++index, domainId);
      pstmt.setString(++index, projectLocation);

      final ResultSet resultSet = pstmt.executeQuery();

      if (resultSet.next()) {
        count = resultSet.getInt(1);
      }
    } catch (Exception exception) {
      throw new DAOException(exception.getMessage(), exception);
    } finally {
      RDBMSDataSource.closeStatement(pstmt);
    }

    return count;
  }
  
  /*
   * Internal code
   * -------------------------------------------------------------------
   */
  private static String getBundleString(final String key) {
    // The bundle is looked up on every call using the system log locale. A missing key raises
    // MissingResourceException, which validate does not catch.
    ResourceBundle res;
    res = ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.TriggerDaoMessages", DPASettings
        .getCurrentSettings().getSystemLogLocale());
    return res.getString(key);
  }
}
