/*
 * Reads and writes agent rows in dpa_agent, and their group links in dpa_group_agent_map, over
 * JDBC. Every method takes a Connection from the caller, so several calls can share one
 * transaction; nothing here commits or closes that connection. Each method prepares one statement,
 * binds parameters by a running 1-based index, and closes the statement in finally. Agent reads
 * map rows through resultSetToAgent, which reads columns by position, so every agent select list
 * must keep the 22-column order of ALL_COLUMNS. SQL failures come back as DAOException, and
 * insertAgent, updateAgent and clearApprovedInfo turn integrity violations into
 * DataIntegrityException.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentDAOImpl
{
	/**
	 * Also serves as the sequence key in getNextAgentId.
	 */
	private static final String AGENT_TABLE = "dpa_agent";
	private static final String AGENT_GROUP_MAP_TABLE = "dpa_group_agent_map";
	/**
	 * resultSetToAgent reads columns in exactly this order. Adding or moving a column means
	 * changing resultSetToAgent and the three inline select lists the same way.
	 */
	private static final String ALL_COLUMNS = "agent_id, agent_name, description, enabled, registered"
											+ ", domain_id, reg_code, upgrade_code, major_version, minor_version, patch_version"
											+ ", created_by, created_on, modified_by, modified_on, approved_by, approved_on, feature_set"
											+ ", alert_offline_threshold, auto_resume_transfers, auto_resume_retries, auto_resume_interval";

	/**
	 * Takes the next id from the sequence keyed by the agent table name. Callers pass that id to
	 * insertAgent, which stores it as agent_id.
	 */
	protected static Integer getNextAgentId() throws DAOException
	{
		return RDBMSDataSource.getNextIntForSequence(AGENT_TABLE);
	}

	/**
	 * Inserts one agent row under the given id. upgrade_code, the version columns and the approval
	 * columns are not set here. Both timestamps come from the database clock, not from the vo.
	 */
	protected static void insertAgent(Connection cn, int id, AgentVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			// There are 15 placeholders and 15 binds below, in the same order. current_timestamp
			// fills created_on and modified_on inline, so they take no parameter.
			ps = cn.prepareStatement("insert into " + AGENT_TABLE + "(agent_id, agent_name, agent_name_lc"
									+ ", description, enabled, registered, domain_id, reg_code, created_by, created_on"
									+ ", modified_by, modified_on, feature_set, alert_offline_threshold"
									+ ", auto_resume_transfers, auto_resume_retries, auto_resume_interval) "
									+ "values(?,?,lower(?),?,?,?,?,?,?,current_timestamp,?,current_timestamp, ?,?,?,?,?)");

			int col = 0;
			ps.setInt(++col, id);
			ps.setString(++col, vo.getName());
			// The name is bound twice: once as given, and once into lower(?) for agent_name_lc,
			// which findAgent searches for case-insensitive matches.
			ps.setString(++col, vo.getName());			
			ps.setString(++col, vo.getDescription());			
			ps.setString(++col, RDBMSUtilities.getBooleanAsString(vo.isEnabled()));
			// getRegistrationStatus() and getDomain() are dereferenced here, so a vo without
			// either one throws before the insert runs.
			ps.setString(++col, vo.getRegistrationStatus().getCode());
			ps.setInt(++col, vo.getDomain().getId());
			ps.setString(++col, vo.getRegistrationCode());
			ps.setString(++col, vo.getCreatedBy());			
			ps.setString(++col, vo.getModifiedBy());
			ps.setString(++col, vo.getFeatureSet());						
			ps.setInt(++col, vo.getOfflineThreshold());
			ps.setString(++col, vo.getAutoResumeEnabledCode());
			ps.setInt(++col, vo.getAutoResumeRetries());
			ps.setInt(++col, vo.getAutoResumeInterval());
			ps.executeUpdate();
			// The vo takes the new id only after executeUpdate succeeds, so a failed insert leaves
			// its id unchanged.
			vo.setId(id);
		}
		catch (SQLException x)
		{
			// Errors the data source classifies as integrity violations surface as
			// DataIntegrityException, so callers can tell them apart from other database failures.
			if (RDBMSDataSource.isDataIntegrityException(x))
				throw new DataIntegrityException(x);
			else
				throw new DAOException(x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Rewrites the editable fields of an agent found by vo.getId(). It leaves created_*,
	 * approved_*, upgrade_code and the version columns alone; dedicated methods below change
	 * those.
	 */
	protected static void updateAgent(Connection cn, AgentVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set agent_name=?, agent_name_lc=lower(?)"
									+ ", description=?, enabled=?, registered=?, domain_id=?, reg_code=?"
									+ ", modified_by=?, modified_on=current_timestamp, feature_set=?"
									+ ", alert_offline_threshold=?, auto_resume_transfers=?, auto_resume_retries=?"
									+ ", auto_resume_interval=? "
									+ "where agent_id=?");
			int col = 0;
			ps.setString(++col, vo.getName());
			ps.setString(++col, vo.getName());			
			ps.setString(++col, vo.getDescription());			
			ps.setString(++col, RDBMSUtilities.getBooleanAsString(vo.isEnabled()));			
			ps.setString(++col, vo.getRegistrationStatus().getCode());			
			ps.setInt(++col, vo.getDomain().getId());			
			ps.setString(++col, vo.getRegistrationCode());
			ps.setString(++col, vo.getModifiedBy());
			ps.setString(++col, vo.getFeatureSet());			
			ps.setInt(++col, vo.getOfflineThreshold());
			ps.setString(++col, vo.getAutoResumeEnabledCode());
			ps.setInt(++col, vo.getAutoResumeRetries());
			ps.setInt(++col, vo.getAutoResumeInterval());			
			// The id is bound last because its placeholder is in the where clause, after the 13
			// set placeholders.
			ps.setInt(++col, vo.getId());
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			if (RDBMSDataSource.isDataIntegrityException(x))
				throw new DataIntegrityException(x);
			else
				throw new DAOException(x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Nulls both approval columns and changes nothing else, including registered and modified_*.
	 */
	protected static void clearApprovedInfo(Connection cn, int agentId) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set approved_on=null, approved_by=null where agent_id=?");
			ps.setInt(1, agentId);
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			if (RDBMSDataSource.isDataIntegrityException(x))
				throw new DataIntegrityException(x);
			else
				throw new DAOException(x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Stores the three version parts that getOutdatedAgents and getOutdatedAgentCount compare
	 * against.
	 */
	protected static void updateAgentVersion(Connection cn, int agentId, int major, int minor, int patch) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set major_version=?, minor_version=?, patch_version=? where agent_id=?");
			int col = 0;
			ps.setInt(++col, major);
			ps.setInt(++col, minor);
			ps.setInt(++col, patch);			
			ps.setInt(++col, agentId);

			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			// Unlike the update methods above, this one does not check for integrity violations,
			// so every SQLException becomes a plain DAOException.
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns one page of agents matching the request's filters and domains, sorted by the
	 * request's sort clause. Offset and page size come from the request as well.
	 */
	protected static List<AgentVO> getAgents(Connection cn, AgentSearchRequest request) throws DAOException
	{
		List<AgentVO> agents = new ArrayList<AgentVO>();
		ResultSet rs;
		PreparedStatement ps = null;

		try
		{
			// agent_id is qualified with the table name. This list must keep the ALL_COLUMNS order
			// for resultSetToAgent.
			String query = "select " +  AGENT_TABLE + ".agent_id, agent_name, description, enabled, registered"
						 + ", domain_id, reg_code, upgrade_code, major_version, minor_version, patch_version"
						 + ", created_by, created_on, modified_by, modified_on, approved_by, approved_on, feature_set"
						 + ", alert_offline_threshold, auto_resume_transfers, auto_resume_retries, auto_resume_interval";
				   
			// getAgentCount builds the same where clause from the same request, so the count it
			// returns covers every page of this list.
			String where = getWhereClause(cn, request);
			query = RDBMSUtilities.buildPaginatedQuery(query, " from " + AGENT_TABLE, where, request.getSortClause(),
													   request.getOffset(), request.getItemsPerPage());

			ps = cn.prepareStatement(query);
			// Parameters are bound after the paginated query text is built. Filter values come
			// first, then domain ids, the same order in which getWhereClause added their
			// placeholders.
			setParameters(ps, request);
			rs = ps.executeQuery();
			while(rs.next())
				agents.add(resultSetToAgent(rs));
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return agents;
	}

	/**
	 * Counts agents that match the request's filters and domains with no paging. It pairs with the
	 * paginated getAgents to give the total.
	 */
	protected static int getAgentCount(Connection cn, AgentSearchRequest request) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select count(*) from " +  AGENT_TABLE;
			String where = getWhereClause(cn, request);

			ps = cn.prepareStatement(query + where);
			setParameters(ps, request);
			ResultSet rs = ps.executeQuery();
			// count(*) returns one row even when nothing matches. The 0 fallback only applies if
			// no row comes back.
			int count = rs.next()? rs.getInt(1) : 0; 

			return count;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Compares feature_set exactly. A null feature binds SQL NULL, and feature_set=NULL matches no
	 * row, so the count is then 0.
	 */
	protected static int getAgentCountByFeatureSet(Connection cn, String feature) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select count(*) from " +  AGENT_TABLE;
			String where = " where feature_set=?";

			ps = cn.prepareStatement(query + where);
			int col = 0;
			ps.setString(++col, feature);

			ResultSet rs = ps.executeQuery();
			int count = rs.next()? rs.getInt(1) : 0; 

			return count;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Joins the filter condition and the domain condition into one where clause. getAgents and
	 * getAgentCount both call it, so the two stay in step.
	 */
	private static String getWhereClause(Connection cn, AgentSearchRequest request)
	{
		StringBuilder query = new StringBuilder();
		boolean hadPrevious = false;
		String filterClause = RDBMSUtilities.getFiltersClause(cn, hadPrevious, request.getFilters());
		if (!StringUtilities.isEmpty(filterClause))
		{
			// hadPrevious becomes true only when the filters produced text. This tells the domain
			// clause builder that a condition already exists.
			hadPrevious = true;
			query.append(filterClause);
		}

		query.append(RDBMSUtilities.getDomainWhereClause(request.getDomains(), hadPrevious, true));
		return query.toString();
	}

	/**
	 * Must bind in the same order getWhereClause appended placeholders: filters first, then
	 * domains.
	 */
	private static void setParameters(PreparedStatement ps, AgentSearchRequest request) throws SQLException
	{
		// Filter binding starts after index 0 and returns the last index it used, so domain ids
		// continue from the next position.
		int col = RDBMSUtilities.setFilterParameters(0, ps, request.getFilters());
		RDBMSUtilities.addDomainParameters(col, ps, request.getDomains());
	}

	/**
	 * Loads one agent by id. It throws NoDataFoundException, not null, when no row exists.
	 */
	protected static AgentVO getAgent(Connection cn, int agentId) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from " + AGENT_TABLE + " where agent_id=?";
			ps = cn.prepareStatement(query);
			ps.setInt(1, agentId);

			ResultSet rs = ps.executeQuery();
			if (rs.next())
				return resultSetToAgent(rs);
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		// Reached only when the query found no row, because a found row returns from inside the
		// try.
		throw new NoDataFoundException("Agent Not Found");
	}

	/**
	 * Loads every agent with no filtering or paging.
	 */
	protected static List<AgentVO> getAllAgents(Connection cn) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from " + AGENT_TABLE;

			ps = cn.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			List<AgentVO> agents = new ArrayList<AgentVO>();
			while (rs.next())
				agents.add(resultSetToAgent(rs));

			return agents;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Loads the agents whose domain_id is in the given list. A null or empty list adds no where
	 * clause, so every agent is returned.
	 */
	protected static List<AgentVO> getAgents(Connection cn, List<DomainVO> domains) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from " + AGENT_TABLE;
			if (domains != null && !domains.isEmpty())
			{
				query += " where domain_id in (";
				// Adds one placeholder per domain. For three domains the clause becomes "where
				// domain_id in (?,?,?)".
				for (int loop = 0; loop < domains.size(); loop++)
				{
					if (loop != 0)
						query += ",";

					query += "?";
				}	
				query += ")";
			}

			ps = cn.prepareStatement(query);
			if (domains != null && !domains.isEmpty())
			{
				int col = 0;
				for (DomainVO domain : domains)
					ps.setInt(++col, domain.getId());
			}

			ResultSet rs = ps.executeQuery();
			List<AgentVO> agents = new ArrayList<AgentVO>();
			while (rs.next())
				agents.add(resultSetToAgent(rs));

			return agents;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Filters by both filters and domains like the request-based getAgents, but without sort or
	 * paging.
	 */
	protected static List<AgentVO> getAgents(Connection cn, List<DomainVO> domains, List<BaseFilter> filters) throws DAOException
	{ 
		List<AgentVO> agents = new ArrayList<AgentVO>();
		ResultSet rs;
		PreparedStatement ps = null;
		try
		{
			String query = "select " +  AGENT_TABLE + ".agent_id, agent_name, description, enabled, registered"
						 + ", domain_id, reg_code, upgrade_code, major_version, minor_version, patch_version"
						 + ", created_by, created_on, modified_by, modified_on, approved_by, approved_on, feature_set"
						 + ", alert_offline_threshold, auto_resume_transfers, auto_resume_retries, auto_resume_interval"
						 + " from " + AGENT_TABLE;

			// false means no earlier condition, so the filter clause starts the where clause
			// itself.
			query += RDBMSUtilities.getFiltersClause(cn, false, filters);
			// This overload receives the query text built so far instead of a boolean.
			query += RDBMSUtilities.getDomainWhereClause(domains, query, true);

			ps = cn.prepareStatement(query);
			// Domain ids bind from the index after the last filter value, matching the order in
			// which the clauses were appended.
			int col = RDBMSUtilities.setFilterParameters(0, ps, filters);
			RDBMSUtilities.addDomainParameters(col, ps, domains);

			rs = ps.executeQuery();
			while (rs.next())
				agents.add(resultSetToAgent(rs));			
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return agents;
	}

	/**
	 * Counts every agent row, with no conditions.
	 */
	protected static int getAgentCount(Connection cn) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select count(*) from " +  AGENT_TABLE;
			ps = cn.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			int count = rs.next()? rs.getInt(1) : 0; 

			return count;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Counts agents below version major.minor.patch whose upgrade_code is NOT_APPLICABLE or
	 * FAILED. includeUnversioned decides whether agents at 0.0.0 are counted, and a non-empty
	 * domains list narrows the count to those domains.
	 */
	protected static int getOutdatedAgentCount(Connection cn, boolean includeUnversioned, List<DomainVO> domains, int major, int minor, int patch) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select count(*) from ";
			// Compares versions part by part. Against 2.3.1, an agent at 1.9.9 qualifies on major,
			// 2.2.9 on minor and 2.3.0 on patch. Agents at 2.3.1 and 2.4.0 do not qualify.
			query += AGENT_TABLE + " where (upgrade_code=? or upgrade_code=?) and ((major_version<?)"
				  + " or (major_version=? and minor_version<?) or (major_version=? and minor_version=? and patch_version<?))";

			// Leaves out rows whose three version parts are all 0.
			if (!includeUnversioned)
				query += " and (major_version <> 0 or minor_version <> 0 or patch_version <> 0)";

			// true tells the domain clause builder a condition already exists, because this query
			// always has a where clause.
			if (domains != null && domains.size() > 0)
				query += RDBMSUtilities.getDomainWhereClause(domains, true, true);	

			ps = cn.prepareStatement(query);
			int col = 0;
			ps.setString(++col, AgentUpgradeStatus.NOT_APPLICABLE.getCode());
			ps.setString(++col, AgentUpgradeStatus.FAILED.getCode());
			// The version values are bound in the order major, major, minor, major, minor, patch,
			// one per placeholder in the three comparisons.
			ps.setInt(++col, major);
			ps.setInt(++col, major);
			ps.setInt(++col, minor);
			ps.setInt(++col, major);
			ps.setInt(++col, minor);
			ps.setInt(++col, patch);

			// col is 8 here, so domain ids bind from position 9.
			if (domains != null && domains.size() > 0)
				RDBMSUtilities.addDomainParameters(col, ps, domains);

			ResultSet rs = ps.executeQuery();
			int count = rs.next()? rs.getInt(1) : 0; 

			return count;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns the agents counted by getOutdatedAgentCount with includeUnversioned false. The 0.0.0
	 * exclusion is always applied here, and the domain clause and its parameters are added with no
	 * emptiness check.
	 */
	protected static List<AgentVO> getOutdatedAgents(Connection cn, List<DomainVO> domains
													, int major, int minor, int patch) throws DAOException
	{
		List<AgentVO> agents = new ArrayList<AgentVO>(100);
		ResultSet rs;
		PreparedStatement ps = null;

		try
		{
			String query = "select " + ALL_COLUMNS + " from ";
			query += AGENT_TABLE + " where (upgrade_code=? or upgrade_code=?) and ((major_version<?)"
				  + " or (major_version=? and minor_version<?) or (major_version=? and minor_version=? and patch_version<?))"
				  + " and (major_version <> 0 or minor_version <> 0 or patch_version <> 0)"
				  + RDBMSUtilities.getDomainWhereClause(domains, true, true);	

			ps = cn.prepareStatement(query);
			int col = 0;
			ps.setString(++col, AgentUpgradeStatus.NOT_APPLICABLE.getCode());
			ps.setString(++col, AgentUpgradeStatus.FAILED.getCode());
			ps.setInt(++col, major);
			ps.setInt(++col, major);
			ps.setInt(++col, minor);
			ps.setInt(++col, major);
			ps.setInt(++col, minor);
			ps.setInt(++col, patch);

			RDBMSUtilities.addDomainParameters(col, ps, domains);			
			rs = ps.executeQuery();

			while (rs.next())
				agents.add(resultSetToAgent(rs));
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return agents;
	}

	/**
	 * Sets upgrade_code and stamps modified_by and modified_on. That code decides whether an agent
	 * can appear in the outdated queries.
	 */
	protected static void updateAgentUpgradeStatus(Connection cn, int agentId, AgentUpgradeStatus status, String modifiedBy) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set upgrade_code=?, modified_by=?, modified_on=current_timestamp where agent_id=?");
			int col = 0;
			ps.setString(++col, status.getCode());
			ps.setString(++col, modifiedBy);
			ps.setInt(++col, agentId);
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Matches names case-insensitively within one domain: agent_name_lc holds the lowered name,
	 * and the argument is lowered too. "Agent-A" and "agent-a" therefore find the same row.
	 */
	protected static AgentVO findAgent(Connection cn, int domainId, String name) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from ";
			query += AGENT_TABLE + " where domain_id=? and agent_name_lc=lower(?)";
			ps = cn.prepareStatement(query);
			ps.setInt(1, domainId);
			ps.setString(2, name);

			ResultSet rs = ps.executeQuery();
			if (rs.next())
				return resultSetToAgent(rs);
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		throw new NoDataFoundException("Agent Not Found");
	}

	/**
	 * Finds an enabled, not-yet-registered agent by registration code and returns the first
	 * matching row. It throws NoDataFoundException when none matches.
	 */
	protected static AgentVO findPrebuiltAgent(Connection cn, String code) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from ";
			query += AGENT_TABLE + " where reg_code=? and enabled=? and registered=?";
			ps = cn.prepareStatement(query);
			ps.setString(1, code);
			ps.setString(2, RDBMSUtilities.getBooleanAsString(true));
			ps.setString(3, AgentRegistrationStatus.NO.getCode());

			ResultSet rs = ps.executeQuery();
			if (rs.next())
				return resultSetToAgent(rs);
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		throw new NoDataFoundException("Agent Not Found");
	}

	/**
	 * Returns only the name, and null rather than an exception when the id does not exist.
	 */
	protected static String getAgentName(Connection cn, int agentId) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select agent_name from ";
			query += AGENT_TABLE + " where agent_id=?";
			ps = cn.prepareStatement(query);
			ps.setInt(1, agentId);

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;

			return rs.getString(1);
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Changes only registered and the modified stamp. The approval columns are left as they are.
	 */
	protected static void updateRegistrationStatus(Connection cn, int agentId, AgentRegistrationStatus status, String user) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set registered=?, modified_on=current_timestamp"
									+ ", modified_by=? where agent_id=?");
			int col = 0;
			ps.setString(++col, status.getCode());
			ps.setString(++col, user);
			ps.setInt(++col, agentId);
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Unlike findAgent, this compares agent_name exactly, so the match is case-sensitive.
	 */
	protected static AgentVO findByName(Connection cn, String name, int domainId) throws NoDataFoundException, DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String query = "select " + ALL_COLUMNS + " from ";
			query += AGENT_TABLE + " where agent_name=? and domain_id=?";
			ps = cn.prepareStatement(query);
			ps.setString(1, name);
			ps.setInt(2, domainId);

			ResultSet rs = ps.executeQuery();
			// NoDataFoundException is not an SQLException, so the catch below does not wrap it and
			// it reaches the caller unchanged.
			if (!rs.next())
				throw new NoDataFoundException("Agent Not Found");

			return resultSetToAgent(rs); 
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Removes all group mappings of one agent. The agent row itself stays.
	 */
	protected static void deleteGroups(Connection cn, AgentVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("delete from " + AGENT_GROUP_MAP_TABLE + " where agent_id=?");
			ps.setInt(1, vo.getId());
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Queues one delete per agent and sends them as a single batch.
	 */
	protected static void deleteGroups(Connection cn, List<AgentVO> agents) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("delete from " + AGENT_GROUP_MAP_TABLE + " where agent_id=?");
			for (AgentVO agent : agents)
			{
				ps.setInt(1, agent.getId());
				ps.addBatch();
			}	
			ps.executeBatch();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Only adds mapping rows. Existing mappings stay unless deleteGroups removes them first. The
	 * vo must already carry its id, since every row binds vo.getId().
	 */
	protected static void insertGroups(Connection cn, AgentVO vo) throws DAOException
	{
		// With no groups, no statement is prepared at all.
		if (CollectionsUtilities.isEmpty(vo.getGroups()))
			return;

		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("insert into " + AGENT_GROUP_MAP_TABLE + "(agent_id, group_id) values(?,?)");
			for (AgentGroupVO group : vo.getGroups())
			{
				ps.setInt(1, vo.getId());
				ps.setInt(2, group.getId());
				ps.addBatch();
			}	
			ps.executeBatch();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Loads the agents mapped to one group through an inner join with the mapping table.
	 */
	protected static List<AgentVO> getAgentsForGroup(Connection cn, int groupId) throws DAOException
	{ 
		List<AgentVO> agents = new ArrayList<AgentVO>();
		ResultSet rs;
		PreparedStatement ps = null;

		try
		{
			// agent_id is qualified because both joined tables have that column. The list keeps
			// the ALL_COLUMNS order for resultSetToAgent.
			String query = "select " +  AGENT_TABLE + ".agent_id, agent_name, description, enabled, registered"
						 + ", domain_id, reg_code, upgrade_code, major_version, minor_version, patch_version"
						 + ", created_by, created_on, modified_by, modified_on, approved_by, approved_on, feature_set"
						 + ", alert_offline_threshold, auto_resume_transfers, auto_resume_retries, auto_resume_interval"
						 + " from "  + AGENT_TABLE + " inner join " + AGENT_GROUP_MAP_TABLE
						 + " on " + AGENT_TABLE + ".agent_id=" + AGENT_GROUP_MAP_TABLE + ".agent_id where group_id=?";

			ps = cn.prepareStatement(query);
			int col = 0;
			ps.setInt(++col, groupId);
			rs = ps.executeQuery();

			while(rs.next())
				agents.add(resultSetToAgent(rs));
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return agents;
	}

	/**
	 * Deletes only the agent row. Group mappings are removed separately by deleteGroups.
	 */
	protected static void deleteAgent(Connection cn, AgentVO agent) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("delete from " + AGENT_TABLE + " where agent_id=?");
			ps.setInt(1, agent.getId());
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Replaces the registration code that findPrebuiltAgent and validateRegistrationCodes search
	 * on.
	 */
	protected static void updateRegistrationCode(Connection cn, int agentId, String regCode, String user) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set reg_code=?, modified_on=current_timestamp"
									+ ", modified_by=? where agent_id=?");
			int col = 0;
			ps.setString(++col, regCode);
			ps.setString(++col, user);
			ps.setInt(++col, agentId);
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Looks up which of the given registration codes already belong to agents. It returns a map
	 * from agent name to code; codes that no agent uses are absent.
	 */
	protected static Map<String, String> validateRegistrationCodes(Connection cn, List<String> codes) throws DAOException
	{
		// Returns early because an empty list would produce "in ()", which is not valid SQL.
		if (codes.size() == 0)
			return new HashMap<String, String>(0);

		PreparedStatement ps = null;
		try
		{
			String query = "select agent_name, reg_code from " + AGENT_TABLE + " where reg_code in (";
			for (int loop = 0; loop < codes.size(); loop++)
			{
				if (loop != 0)
					query += ",";

				query += "?";
			}	
			query += ")";

			ps = cn.prepareStatement(query);
			int col = 0;
			if (codes.size() > 0)
			{
				for (String code : codes)
					ps.setString(++col, code);
			}

			ResultSet rs = ps.executeQuery();
			// Keyed by agent name, so if two rows share a name, the row read last overwrites the
			// earlier one.
			Map<String, String> map = new HashMap<String, String>();
			while (rs.next())
				map.put(rs.getString(1), rs.getString(2));

			return map;
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Marks the agent registered as YES and records the same user as approver and modifier, both
	 * stamped with the database time.
	 */
	protected static void approveAgent(Connection cn, int agentId, String user) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = cn.prepareStatement("update " + AGENT_TABLE + " set registered=?, approved_on=current_timestamp"
									+ ", approved_by=?, modified_by=?, modified_on=current_timestamp"
									+ " where agent_id=?");
			int col = 0;
			ps.setString(++col, AgentRegistrationStatus.YES.getCode());
			ps.setString(++col, user);
			ps.setString(++col, user);			
			ps.setInt(++col, agentId);
			ps.executeUpdate();
		}
		catch (SQLException x)
		{
			throw new DAOException(x.getMessage(), x);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Builds an AgentVO from the current row by position, 22 columns in ALL_COLUMNS order. It does
	 * not advance the cursor.
	 */
	private static AgentVO resultSetToAgent(ResultSet rs) throws SQLException
	{
		AgentVO agent = new AgentVO();
		int col = 0;
		// Reads by position, not by name, so any select list out of order would put values into
		// the wrong fields.
		agent.setId(rs.getInt(++col));
		agent.setName(rs.getString(++col));
		agent.setDescription(rs.getString(++col));		
		agent.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
		agent.setRegistrationStatus(AgentRegistrationStatus.parse(rs.getString(++col)));
		// Resolves the domain through DomainWorker once for each row read.
		agent.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
		agent.setRegistrationCode(rs.getString(++col));
		agent.setUpgradeStatus(AgentUpgradeStatus.parse(rs.getString(++col)));
		agent.setMajorVersion(rs.getInt(++col));		
		agent.setMinorVersion(rs.getInt(++col));		
		agent.setPatchVersion(rs.getInt(++col));
		agent.setCreatedBy(rs.getString(++col));	
		agent.setCreatedOn(rs.getTimestamp(++col));		
		agent.setModifiedBy(rs.getString(++col));	
		agent.setModifiedOn(rs.getTimestamp(++col));		
		agent.setApprovedBy(rs.getString(++col));	
		agent.setApprovedOn(rs.getTimestamp(++col));
		agent.setFeatureSet(rs.getString(++col));
		// JDBC getInt returns 0 for SQL NULL, so null numeric columns arrive here as 0.
		agent.setOfflineThreshold(rs.getInt(++col));
		agent.setAutoResumeEnabledCode(rs.getString(++col));
		agent.setAutoResumeRetries(rs.getInt(++col));
		agent.setAutoResumeInterval(rs.getInt(++col));

		return agent;
	}
}
