/*
 * Reads and writes agent group rows, and their links to agents, through JDBC. Each static method
 * works on a Connection the caller supplies and closes only the PreparedStatement it opens, so the
 * caller owns the connection and any transaction. Group rows become AgentGroupVO objects through
 * resultSetToGroup, which reads columns by position and so depends on the column order in
 * ALL_COLUMNS and in the two join queries. insertGroup takes the new key from a sequence named
 * after the table and writes it back to the VO, and insertAgents reads that id, so a new group
 * must be inserted before its agent links.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class AgentGroupDAOImpl
 * 
 * 
 */
public class AgentGroupDAOImpl {
	/**
	 * Also used as the sequence name in insertGroup, so renaming the table changes where new ids
	 * come from.
	 */
	private static final String GROUP_TABLE = "dpa_agent_group";
	private static final String AGENT_GROUP_MAP_TABLE = "dpa_group_agent_map";
	private static final String AGENT_TEMPLATE_GROUP_TABLE = "dpa_agent_template_group";
	/**
	 * resultSetToGroup reads these ten columns by position 1 to 10, so reordering or inserting a
	 * column here shifts every field it fills; group_name_lc is written but never selected.
	 */
	private static final String ALL_COLUMNS = "group_id, group_name, description, enabled, domain_id, created_by, created_on, modified_by, "
			+ "modified_on, alert_offline_threshold";
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param group AgentGroupVO
	 * @throws DAOException generic error
	 */
	protected static void insertGroup(Connection conn,AgentGroupVO group) throws DAOException {
		PreparedStatement ps = null;
		int i;
		try { 
			// The id is fetched before the statement so it can be bound as parameter 1 and copied
			// to the VO after the insert.
			i = RDBMSDataSource.getNextIntForSequence(GROUP_TABLE);
 			// group_name_lc is filled by the database's lower() on the group name, and find
 			// matches against it for case-insensitive lookups.
 			String sql="insert into " + GROUP_TABLE + "(group_id, group_name, group_name_lc, description, "
 					+ "enabled, domain_id, created_by, created_on, modified_by, modified_on, alert_offline_threshold) "
 					+ "values(?,?,lower(?),?,?,?,?,?,?,?,?)"; 
			ps=conn.prepareStatement(sql);
			int idx=0;
			ps.setInt(++idx,i);
			ps.setString(++idx,group.getName());
			// The name is bound a second time to feed lower(?). updateGroup instead lowercases in
			// Java, so here a null name is passed to the database rather than throwing.
			ps.setString(++idx,group.getName());
			ps.setString(++idx,group.getDescription());
			// enabled is stored as a string produced by RDBMSUtilities and read back with
			// getStringAsBoolean in resultSetToGroup.
			ps.setString(++idx,RDBMSUtilities.getBooleanAsString(group.isEnabled()));
			// The VO must carry a domain; a null domain throws NullPointerException before
			// anything is executed.
			ps.setInt(++idx, group.getDomain().getId());
			ps.setString(++idx,group.getCreatedBy());
			ps.setTimestamp(++idx,group.getCreatedOn());
			ps.setString(++idx,group.getModifiedBy());
			ps.setTimestamp(++idx,group.getModifiedOn());
			ps.setInt(++idx,group.getOfflineThreshold());
			ps.executeUpdate();
			// The VO gets its id only after executeUpdate succeeds; if the insert fails, the VO
			// keeps whatever id it had.
			group.setId(i);
		}
		catch(SQLException sqle) {
			// Integrity violations, such as a duplicate key, surface as DataIntegrityException.
			// All other SQL errors become a plain DAOException, so callers can tell the two apart.
			if(RDBMSDataSource.isDataIntegrityException(sqle))
				throw new DataIntegrityException(sqle);
			else
				throw new DAOException(sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps); 
		}
	}
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param group AgentGroupVO
	 * @throws DAOException generic error
	 */
	protected static void updateGroup(Connection conn,AgentGroupVO group) throws DAOException {
		PreparedStatement ps = null;
		try { 
 			// enabled, created_by and created_on are not in the set list, so an update never
 			// changes them.
 			String sql="update " + GROUP_TABLE + " set group_name=?, group_name_lc=?, description=?, "
 					+ "domain_id=?, modified_by=?, modified_on=?, alert_offline_threshold=? where group_id=?"; 
			ps=conn.prepareStatement(sql);
			int idx=0;
			ps.setString(++idx,group.getName());
			// getName must be non-null here, or toLowerCase throws NullPointerException.
			ps.setString(++idx,group.getName().toLowerCase());
			ps.setString(++idx,group.getDescription());
			ps.setInt(++idx,group.getDomain().getId());
			ps.setString(++idx,group.getModifiedBy());
			ps.setTimestamp(++idx,group.getModifiedOn());
			ps.setInt(++idx,group.getOfflineThreshold());
			// group_id is bound last to match the where clause. An id with no row updates nothing,
			// and no error is raised.
			ps.setInt(++idx,group.getId());
			ps.executeUpdate();
		}
		catch(SQLException sqle) {
			if(RDBMSDataSource.isDataIntegrityException(sqle))
				throw new DataIntegrityException(sqle);
			else
				throw new DAOException(sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps); 
		}
	}
	   
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param request AgentGroupSearchRequest
	 * @throws DAOException generic error
	 */
	protected static List<AgentGroupVO> getGroups(Connection conn,AgentGroupSearchRequest request) 
		throws DAOException {
		PreparedStatement ps = null;
		try { 
			// The domain filter from the request is turned into a where clause.
			// addDomainParameters then binds its values starting after index 0, so both calls must
			// get the same list.
			String dw = RDBMSUtilities.getDomainWhereClause(request.getDomains(),false,true);
			String sql = "select " + ALL_COLUMNS + " from " + GROUP_TABLE + dw;
			// The sort clause is appended after the where clause. getSortClause only emits a
			// column from its fixed list, or an empty string.
			ps=conn.prepareStatement(sql  + request.getSortClause());
			RDBMSUtilities.addDomainParameters(0,ps,request.getDomains());
			ResultSet rs = ps.executeQuery();
			List<AgentGroupVO> l = new ArrayList<AgentGroupVO>();
			AgentGroupVO ag = null;
			// Paging is done in Java by skipping rows: with offset 20 and 10 items per page, rows
			// 1 to 20 are skipped, rows 21 to 30 are mapped, and the loop breaks after row 30.
			// With itemsPerPage 0 or less, every row after the offset is returned.
			int idx=0,itemsProcessed=0;
			while(rs.next()) {
				idx++;
				if(idx <= request.getOffset()) continue;
				ag = resultSetToGroup(rs);
				l.add(ag);
				if(request.getItemsPerPage() > 0) {
					itemsProcessed++;
					if(itemsProcessed >= request.getItemsPerPage())
						break;
				}
			}
			return l;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param request AgentGroupSearchRequest
	 * @throws DAOException generic error
	 */
	protected static int getGroupCount(Connection conn,AgentGroupSearchRequest request) throws DAOException {
		PreparedStatement ps = null;
		try { 
			// Get total number of records in the data set
			String dw = RDBMSUtilities.getDomainWhereClause(request.getDomains(),false,true);
			// Uses the same domain where clause as getGroups(request) but no sort or paging, so it
			// gives the total that the paged list is drawn from.
			String sql2 = "select count(*) from " + GROUP_TABLE + dw;
			ps=conn.prepareStatement(sql2);
			RDBMSUtilities.addDomainParameters(0,ps,request.getDomains());
			ResultSet rs2 = ps.executeQuery();
			int count=0;
			// count(*) yields one row; the guard leaves the count at 0 if none comes back.
			if(rs2.next()) 
				count = rs2.getInt(1);
			return count;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @throws DAOException generic error
	 */
	protected static int getGroupCount(Connection conn) throws DAOException {
		PreparedStatement ps = null;
		try { 
			// Get total number of records in the data set
			String sql2 = "select count(*) from " + GROUP_TABLE;
			ps=conn.prepareStatement(sql2);
			ResultSet rs2 = ps.executeQuery();
			int count=0;
			if(rs2.next())
				count = rs2.getInt(1);
			return count;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param domains List<DomainVO>
	 * @throws DAOException generic error
	 */
	protected static List<AgentGroupVO> getGroups(Connection conn,List<DomainVO> domains) 
		throws DAOException {
		PreparedStatement ps = null;
		try { 
			// The trailing space lets the domain where clause be appended. With null domains no
			// filter is added and every group is returned, unlike getGroups(request), which always
			// asks for a domain clause.
			String sql = "select " + ALL_COLUMNS + " from "	+ GROUP_TABLE + " ";
			if(domains != null)
				sql += RDBMSUtilities.getDomainWhereClause(domains,false,true);
			ps=conn.prepareStatement(sql);
			int idx=0;
			// Domain parameters are bound starting after index 0, because the query has no other
			// placeholders.
			if(domains != null)
				RDBMSUtilities.addDomainParameters(idx,ps,domains);
			ResultSet rs = ps.executeQuery();
			List<AgentGroupVO> l = new ArrayList<AgentGroupVO>();
			AgentGroupVO ag;
			while(rs.next()) {
				ag = resultSetToGroup(rs);
				l.add(ag);
			}
			return l;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param groupId int
	 * @throws DAOException generic error
	 */
	protected static String getGroupName(Connection conn,int groupId) 
		throws DAOException {
		PreparedStatement ps = null;   
		try { 
			String sql = "select group_name from " + GROUP_TABLE + " where group_id=?";
			ps=conn.prepareStatement(sql);
			ps.setInt(1, groupId);
			ResultSet rs = ps.executeQuery();
			// A missing id returns null here, whereas getGroup throws NoDataFoundException.
			if(rs.next())
				return rs.getString(1);
			else 
				return null;		 
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param rs ResultSet
	 * @return AgentGroupVO
	 * @throws SQLException 
	 */
	private static AgentGroupVO resultSetToGroup(ResultSet rs) throws SQLException {
		// Reads positions 1 to 10 in ALL_COLUMNS order. The join queries in getGroupsForAgent and
		// getGroupsForAgentTemplate select the same order so they can reuse this mapper.
		AgentGroupVO ag = new AgentGroupVO();
	    int idx = 0;
		ag.setId(rs.getInt(++idx));
	    ag.setName(rs.getString(++idx));
	    ag.setDescription(rs.getString(++idx));
	    ag.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++idx)));
	    // The domain is resolved by id through DomainWorker, one call per row.
	    ag.setDomain(DomainWorker.getDomain(rs.getInt(++idx)));
	    ag.setCreatedBy(rs.getString(++idx));
	    ag.setCreatedOn(rs.getTimestamp(++idx));
	    ag.setModifiedBy(rs.getString(++idx));
	    ag.setModifiedOn(rs.getTimestamp(++idx));
	    // JDBC getInt returns 0 for a SQL NULL, so a missing threshold reads as 0.
	    ag.setOfflineThreshold(rs.getInt(++idx));		
	    return ag;			
	}
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param groupId int
	 * @throws DAOException generic error
	 */
	protected static AgentGroupVO getGroup(Connection conn,int groupId) 
		throws DAOException {
		PreparedStatement ps = null;   
		try { 
			ps = conn.prepareStatement("select " + ALL_COLUMNS + " from " + GROUP_TABLE + " where group_id=?");
			ps.setInt(1, groupId);
			ResultSet rs = ps.executeQuery();
			AgentGroupVO group = null;
			// A missing id throws NoDataFoundException instead of returning null.
			if(rs.next())
				group = resultSetToGroup(rs);
			else 
				throw new NoDataFoundException("Agent Not Found");
			return group;		 
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param agentId int
	 * @throws DAOException generic error
	 */
	protected static List<AgentGroupVO> getGroupsForAgent(Connection conn,int agentId) 
		throws DAOException {
		PreparedStatement ps = null;   
		try { 
 			// group_id is qualified with the table name because both joined tables have that
 			// column. Each group appears once per matching map row for the agent.
 			ps = conn.prepareStatement("select " + GROUP_TABLE + ".group_id, group_name, description, enabled, domain_id, "
 					+ "created_by, created_on, modified_by, modified_on, alert_offline_threshold from " + GROUP_TABLE + " inner join "
 					+ AGENT_GROUP_MAP_TABLE + " on " + GROUP_TABLE + ".group_id=" + AGENT_GROUP_MAP_TABLE + ".group_id where agent_id=?");
	 		ps.setInt(1,agentId);
			ResultSet rs = ps.executeQuery();
			List<AgentGroupVO> l = new ArrayList<AgentGroupVO>();
			while(rs.next())
				l.add(resultSetToGroup(rs));
			return l;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param agentTemplateId int
	 * @throws DAOException generic error
	 */
	protected static List<AgentGroupVO> getGroupsForAgentTemplate(Connection conn,int agentTemplateId) 
		throws DAOException { 
		PreparedStatement ps = null;   
		try { 
 			// Same column order as ALL_COLUMNS, joined through the template table and filtered on
 			// template_id instead of agent_id.
 			ps = conn.prepareStatement("select " + GROUP_TABLE + ".group_id, group_name, description, enabled, domain_id, "
 					+ "created_by, created_on, modified_by, modified_on, alert_offline_threshold from " + GROUP_TABLE + " inner join "
 					+ AGENT_TEMPLATE_GROUP_TABLE + " on " + GROUP_TABLE + ".group_id=" + AGENT_TEMPLATE_GROUP_TABLE 
 					+ ".group_id where template_id=?");
	 		ps.setInt(1,agentTemplateId);
			ResultSet rs = ps.executeQuery();
			List<AgentGroupVO> l = new ArrayList<AgentGroupVO>();
			while(rs.next())
				l.add(resultSetToGroup(rs));
			return l;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param name String
	 * @param domainId int
	 * @return AgentGroupVO
	 * @throws NoDataFoundException
	 * @throws DAOException generic error
	 */
	protected static AgentGroupVO find(Connection conn,String name,int domainId) throws NoDataFoundException, DAOException {
		PreparedStatement ps = null;   
		try { 
			String sql = "select " + ALL_COLUMNS + " from " + GROUP_TABLE + " where group_name_lc=? and "
			    + "domain_id=?";
			ps = conn.prepareStatement(sql);
			// Lowercasing the name here matches the lowercase column, so "Servers" finds
			// "servers". A null name throws NullPointerException, and only the first matching row
			// is returned.
			ps.setString(1,name.toLowerCase());
			ps.setInt(2,domainId);
			ResultSet rs = ps.executeQuery();
			AgentGroupVO group = null;
			if(rs.next())
				group = resultSetToGroup(rs);
			else 
				throw new NoDataFoundException("Agent Group Not Found");
			return group;		 
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param group AgentGroupVO
	 * @throws DAOException generic error
	 */
	protected static void deleteAgents(Connection conn,AgentGroupVO group) throws DAOException {
		PreparedStatement ps = null;
		try { 
	 		// Removes only the agent links; the group row itself is left for deleteGroup.
	 		String sql="delete from " + AGENT_GROUP_MAP_TABLE + " where group_id=?";
			ps=conn.prepareStatement(sql);
			ps.setInt(1, group.getId());
			ps.executeUpdate();
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps); 
		}
	}
 
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param groups List<AgentGroupVO>
	 * @throws DAOException generic error
	 */
	protected static void deleteAgents(Connection conn,List<AgentGroupVO> groups) 
		throws DAOException {
		PreparedStatement ps = null;
		try { 
	 		String sql="delete from " + AGENT_GROUP_MAP_TABLE + " where group_id=?";
			ps=conn.prepareStatement(sql);
			// All deletes go in one batch; an empty list sends an empty batch.
			for(AgentGroupVO group: groups) {
				ps.setInt(1,group.getId());
				ps.addBatch();
			}
			ps.executeBatch();
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
 
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param group AgentGroupVO
	 * @throws DAOException generic error
	 */
	protected static void insertAgents(Connection conn,AgentGroupVO group) throws DAOException {
		// Returns before preparing a statement when the group has no agents.
		if(CollectionsUtilities.isEmpty(group.getAgents()))
			return;
		PreparedStatement ps = null;
		try {  
 			String sql="insert into " + AGENT_GROUP_MAP_TABLE + "(agent_id, group_id) values(?,?)";
			 
			ps=conn.prepareStatement(sql);
			for(AgentVO ag: group.getAgents()) {
				ps.setInt(1, ag.getId());
				// group.getId() must already hold the stored id, for example one set by
				// insertGroup.
				ps.setInt(2, group.getId());
				ps.addBatch(); 
			}
			ps.executeBatch();
		}
		catch (SQLException sqle) {
 			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
 			RDBMSDataSource.closeStatement(ps); 
		}
	}
	
 	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param group AgentGroupVO
	 * @throws DAOException generic error
	 */
	protected static void deleteGroup(Connection conn,AgentGroupVO group) throws DAOException {
		PreparedStatement ps = null;
		try { 
	 		// Deletes only the group row; links in the map table are removed separately by
	 		// deleteAgents.
	 		String sql="delete from " + GROUP_TABLE + " where group_id=?";
			ps=conn.prepareStatement(sql);
			ps.setInt(1, group.getId());
			ps.executeUpdate();
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps); 
		}
	}
 
	/**
	 * 
	 * @param conn Connection db connection to use
	 * @param groups List<AgentGroupVO>
	 * @throws DAOException generic error
	 */
	public static int deleteGroups(Connection conn,List<AgentGroupVO> groups) throws DAOException {
		PreparedStatement ps = null;
		try { 
			ps=conn.prepareStatement("delete from " + GROUP_TABLE + " where group_id=?");
			int count = 0;
			for(AgentGroupVO ag: groups) {
				ps.setInt(1, ag.getId());
				// Each delete runs on its own so the update counts can be summed: for three groups
				// where one is already gone, the result is 2.
				count += ps.executeUpdate();
			}
			return count;
		}
		catch(SQLException sqle) {
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally {
			RDBMSDataSource.closeStatement(ps); 
		}
	}
 }
