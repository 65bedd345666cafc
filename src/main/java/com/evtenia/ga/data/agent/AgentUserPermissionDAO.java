/*
 * Static facade that passes each agent-permission call straight to AgentUserPermissionDAOImpl,
 * whose methods are protected and reached here through the shared package, and returns its result.
 * Every method uses the Connection the caller supplies and neither commits nor closes it, so
 * transactions stay with the caller; database failures arrive as DAOException.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Connection;
import java.util.List;

public class AgentUserPermissionDAO {
  public static void insertPermissions(Connection conn, int agentId,
      AgentPermission newPermission) throws DAOException {
    AgentUserPermissionDAOImpl.insertPermissions(conn, agentId, newPermission);
  }

  public static void deletePermissionsByAgent(Connection conn, int agentId) throws DAOException {
    AgentUserPermissionDAOImpl.deletePermissionsByAgent(conn, agentId);
  }

  /**
   * An agentId of zero or less deletes the user's rows for every agent.
   */
  public static void deletePermissionsByUser(Connection conn, int userId, int agentId)
      throws DAOException {
    AgentUserPermissionDAOImpl.deletePermissionsByUser(conn, userId, agentId);
  }

  public static List<AgentPermission> getPermissions(Connection conn, int agentId) throws DAOException {
    return AgentUserPermissionDAOImpl.getPermissions(conn, agentId);
  }

  public static List<UserVO> getAvailableUsers(Connection conn, int agentId, int domainId)
      throws DAOException {
    return AgentUserPermissionDAOImpl.getAvailableUsers(conn, agentId, domainId);
  }
}
