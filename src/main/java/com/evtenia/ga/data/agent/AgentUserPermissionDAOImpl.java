/*
 * Reads and writes rows of dpa_agent_user_perm, each linking an agent to a user and an integer
 * permissions value, with plain JDBC on a connection the caller owns. Each method builds its SQL,
 * binds parameters in order through a pre-incremented index, runs it, wraps failures in
 * DAOException and closes the statement in finally. Rows map into AgentPermission, whose id holds
 * the user id, while dpa_user supplies names on reads.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AgentUserPermissionDAOImpl {
  private static final String AGENT_USER_PERM_TABLE = "dpa_agent_user_perm";
  /**
   * Column order here must match the four placeholders bound in insertPermissions.
   */
  private static final String ALL_COLUMNS = "agent_id, agent_type, user_id, permissions";

  protected static void insertPermissions(Connection conn, int agentId,
      AgentPermission newPermission) throws DAOException {
    PreparedStatement st = null;
    String sql = "insert into " + AGENT_USER_PERM_TABLE + " (" + ALL_COLUMNS
        + ") values(?,?,?,?)";
    int pIndex = 0;
    try {
      st = conn.prepareStatement(sql);
      st.setInt(++pIndex, agentId);
      // Every inserted row gets the agent-template type code, whatever the agent id.
      st.setString(++pIndex, AgentType.AGENT_TEMPLATE.getCode());
      // The permission's id is stored as user_id, matching how resultSetToPermission reads it
      // back.
      st.setInt(++pIndex, newPermission.getId());
      st.setInt(++pIndex, newPermission.getPermissions());

      st.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(st);
    }
  }

  protected static void deletePermissionsByAgent(Connection conn, int agentId) throws DAOException {
    PreparedStatement st = null;
    String sql = "delete from " + AGENT_USER_PERM_TABLE + " where agent_id=?";
    int pIndex = 0;
    try {
      st = conn.prepareStatement(sql);
      st.setInt(++pIndex, agentId);

      st.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(st);
    }
  }

  protected static void deletePermissionsByUser(Connection conn, int userId, int agentId)
      throws DAOException {
    PreparedStatement st = null;
    String sql = "delete from " + AGENT_USER_PERM_TABLE + " where user_id=?";
    // The agent filter and its bound value are added together only for agentId above zero; with 0
    // or -1 the statement deletes the user's rows across all agents.
    if (agentId > 0)
      sql += " and agent_id=?";
    int pIndex = 0;
    try {
      st = conn.prepareStatement(sql);
      st.setInt(++pIndex, userId);
      if (agentId > 0)
        st.setInt(++pIndex, agentId);

      st.executeUpdate();
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(st);
    }
  }

  protected static List<AgentPermission> getPermissions(Connection conn, int agentId)
      throws DAOException {
    PreparedStatement st = null;
    ResultSet rs = null;
    // The inner join drops permission rows whose user_id has no dpa_user row.
    String sql = "select usr.user_name, usr.user_desc, perm.user_id, perm.permissions "
        + "from dpa_agent_user_perm perm inner join dpa_user usr on perm.user_id = usr.user_id where perm.agent_id=?";
    int pIndex = 0;
    try {
      st = conn.prepareStatement(sql);
      st.setInt(++pIndex, agentId);
      rs = st.executeQuery();
      List<AgentPermission> perms = new ArrayList<AgentPermission>();
      while (rs.next()) {
        perms.add(resultSetToPermission(rs));
      }
      return perms;
    } catch (SQLException e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(st);
    }
  }

  protected static List<UserVO> getAvailableUsers(Connection conn, int agentId, int domainId)
      throws DAOException {
    PreparedStatement st = null;
    ResultSet rs = null;
    // Selects users in the domain, directly through dpa_user_domain or through a group listed in
    // dpa_group_domain, who have no permission row for this agent yet; UNION removes users found
    // both ways. For agent 7 and domain 2 the three parameters bind as 7, 2, 2.
    String sql = "select user_id, user_name from dpa_user where user_id not in"
        + "(select user_id from dpa_agent_user_perm where agent_id = ?) "
        + "and user_id in"
        + "(select user_id from dpa_user_domain where domain_id=? union "
        + "select user_id from dpa_user_group where group_id in "
        + "(select group_id from dpa_group_domain where domain_id=?))";
    int pIndex = 0;
    try {
      st = conn.prepareStatement(sql);
      st.setInt(++pIndex, agentId);
      st.setInt(++pIndex, domainId);
      st.setInt(++pIndex, domainId);

      rs = st.executeQuery();
      List<UserVO> list = new ArrayList<UserVO>(25);
      while (rs.next()) {
        UserVO uvo = new UserVO();
        uvo.setId(rs.getInt(1));
        uvo.setName(rs.getString(2));
        list.add(uvo);
      }
      return list;
    } catch (Throwable e) {
      throw new DAOException(e.getMessage(), e);
    } finally {
      RDBMSDataSource.closeStatement(st);
    }
  }

  /**
   * Reads columns by position, so the select list in getPermissions must stay in name,
   * description, user id, permissions order.
   */
  private static AgentPermission resultSetToPermission(ResultSet rs) throws SQLException {
    AgentPermission ap = new AgentPermission();
    int index = 0;
    ap.setName(rs.getString(++index));
    ap.setDescription(rs.getString(++index));
    ap.setId(rs.getInt(++index));
    ap.setPermissions(rs.getInt(++index));

    return ap;
  }
}
