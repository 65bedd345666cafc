/*
 * Stores permission values for each agent and group pair, and lists the groups an agent could
 * still be given. Each method uses the caller's Connection and closes only its own statement.
 * getPermissions joins permission rows to group names and descriptions. getAvailableGroups returns
 * the groups linked to a domain that have no permission row yet for the agent.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.GroupVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class AgentGroupPermissionDAOImpl 
 *
 */
public class AgentGroupPermissionDAOImpl {
	private static final String AGENT_GROUP_PERM_TABLE = "dpa_agent_group_perm";
	/**
	 * Order matches the four placeholders bound in insertPermissions.
	 */
	private static final String ALL_COLUMNS = "agent_id, agent_type, group_id, " 
		+ "permissions";
	
	protected static void insertPermissions(Connection conn,int agentId, AgentPermission perm) throws DAOException {
		PreparedStatement ps = null;
		try { 
 			String sql= "insert into "+ AGENT_GROUP_PERM_TABLE + " (" + ALL_COLUMNS + ") values(?,?,?,?)";	
 			ps=conn.prepareStatement(sql);
 			int idx=0;
			ps.setInt(++idx,agentId);
			// agent_type is always written as the AGENT_TEMPLATE code, whatever agentId refers to.
			ps.setString(++idx,AgentType.AGENT_TEMPLATE.getCode());
 			// The permission's id is stored as the group_id.
 			ps.setInt(++idx,perm.getId());
 			ps.setInt(++idx,perm.getPermissions());
 			ps.executeUpdate();			
		}
		catch(SQLException sqle) { 
 			throw new DAOException(sqle.getMessage(),sqle);
		}
 		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	 
	protected static void deletePermissionsByAgent(Connection conn,int agentId) throws DAOException {
		PreparedStatement ps = null;
		try { 
 			String sql= "delete from "+ AGENT_GROUP_PERM_TABLE + " where agent_id=?";	
 			ps=conn.prepareStatement(sql);
 			int idx = 0;
 			ps.setInt(++idx,agentId);
 			ps.executeUpdate();
 		}
		catch(SQLException sqle) { 
 			throw new DAOException(sqle.getMessage(),sqle);
 		}
 		finally {
			RDBMSDataSource.closeStatement(ps);
		}
 	}
	
	protected static void deletePermissionsByGroup(Connection conn,int groupId,int agentId) throws DAOException {
		PreparedStatement ps = null;
		try { 
 			String sql= "delete from "+ AGENT_GROUP_PERM_TABLE + " where group_id=?";	
 			// A positive agentId narrows the delete to one agent. Otherwise every row for the
 			// group is removed, and the parameter index is only advanced when the extra
 			// placeholder exists.
 			if(agentId > 0) sql += " and agent_id=?";
 			ps=conn.prepareStatement(sql);
 			int idx = 0;
 			ps.setInt(++idx,groupId);
 			if(agentId > 0) ps.setInt(++idx,agentId);
 			ps.executeUpdate();
 		}
		catch(SQLException sqle) { 
 			throw new DAOException(sqle.getMessage(),sqle);
 		}
 		finally {
			RDBMSDataSource.closeStatement(ps);
		}
 	}
 	
	
	
	protected static List<AgentPermission> getPermissions(Connection conn,int agentId) throws DAOException{
		PreparedStatement ps = null;
		try {
 			String sql= "select grp.group_name, grp.group_desc, perm.group_id, perm.permissions from " 
 				+ AGENT_GROUP_PERM_TABLE + " perm inner join dpa_group grp on perm.group_id = grp.group_id where perm.agent_id=?";   
			ps = conn.prepareStatement(sql);
			ps.setInt(1,agentId);
			ResultSet rs = ps.executeQuery();
			List<AgentPermission> l = new ArrayList<AgentPermission>();
			while(rs.next()) 
				l.add(resultSetToPermission(rs));
 			return l;
 		}
		catch(SQLException sqle) { 
 			throw new DAOException(sqle.getMessage(),sqle);
 		}
 		finally {
			RDBMSDataSource.closeStatement(ps);
		}			
 	}

	protected static List<GroupVO> getAvailableGroups(Connection conn, int agentId, int domainId) throws DAOException {
 		PreparedStatement ps = null;
 		try {  
			// For example, if a domain's groups are 1, 2 and 3 and the agent already has a
			// permission row for 2, the result is groups 1 and 3.
			String sql = "select group_id, group_name from dpa_group where group_id not in(select group_id from " 
				+ AGENT_GROUP_PERM_TABLE + " where agent_id = ?) and group_id in(select group_id from dpa_group_domain" 
					+ " where domain_id=?)";
			ps = conn.prepareStatement(sql);
 			ps.setInt(1,agentId);
			ps.setInt(2,domainId);
			ResultSet rs = ps.executeQuery();
 			List<GroupVO> l = new ArrayList<GroupVO>(25);
			GroupVO vo = null;
			while(rs.next()) {
 				vo = new GroupVO();
				vo.setId(rs.getInt(1));
 				vo.setName(rs.getString(2));
 				l.add(vo);
			}
			return l;
		}
		catch(Throwable t) {
  			throw new DAOException(t.getMessage(),t);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Positions follow the select in getPermissions: group name, description, group id, then
	 * permission value.
	 */
	private static AgentPermission resultSetToPermission(ResultSet rs) throws SQLException {
		AgentPermission perm = new AgentPermission(); 
		int idx=0;
		perm.setName(rs.getString(++idx));
		perm.setDescription(rs.getString(++idx));
		perm.setId(rs.getInt(++idx));
		perm.setPermissions(rs.getInt(++idx)); 
		return perm;
	}
}
