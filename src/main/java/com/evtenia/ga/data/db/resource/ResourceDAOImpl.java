/*
 * Reads and writes resource records in the dpa_resource table, and their XML-encoded bodies in
 * dpa_res_obj, over a Connection the caller supplies. Each database method builds a parameterized
 * statement, binds values in placeholder order, wraps failures in DAOException
 * (DataIntegrityException for integrity violations on insert and update), and closes its statement
 * before returning; none of them commits or closes the connection. Readers map the eleven columns
 * of SELECT_CLAUSE by position into ResourceVO and resolve each domain id through DomainWorker.
 * Most lookups pass the resource type through an alias map first. The id that insert returns is
 * the key that insertResourceObject, updateResourceObject and getResourceXML use for the body row.
 */
package com.evtenia.ga.data.db.resource;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.beans.XMLEncoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.resources.Resource;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the only shared state is the constant alias map, so separate calls
 * share nothing but the connection passed in.
 */
public class ResourceDAOImpl
{
	private final static String TABLE_NAME = "dpa_resource";
	/**
	 * The clause ends with "from", so callers append a space and the table name. Its column order
	 * fixes the ++col positions in every row mapper below, including findAgentResource's own copy
	 * of the list, so a column change must be made in all of them.
	 */
	private final static String SELECT_CLAUSE = 
		"select res_id, res_type, res_name, res_desc, created_by, created_on, "+
		"modified_by, modified_on, domain_id, agent_id, agent_group_id from";
	
	/**
	 * Keys are lowercase because lookups lowercase the incoming type; a type found here is
	 * replaced by the mapped value before it is bound.
	 */
	private final static Map<String,String> resourceTypeAliasMap = new HashMap<String,String>();
	static
	{
		resourceTypeAliasMap.put("sftp", "ssh");
		resourceTypeAliasMap.put("share", "smb");
	}
	
	/**
	 * The lowercase form is used only for the lookup. For example, "SFTP" becomes "ssh", but "FTP"
	 * is not a key and comes back unchanged as "FTP". A null type throws NullPointerException from
	 * toLowerCase.
	 */
	private static String checkResourceTypeAliasMap(String type)
	{
		if(resourceTypeAliasMap.containsKey(type.toLowerCase())==true)
			return resourceTypeAliasMap.get(type.toLowerCase());
		return type;
	}
	
	/**
	 * Lists the resources of one type in the given ancestor domains for one agent and agent group,
	 * optionally narrowed to one addon, sorted by a validated column.
	 */
	protected static List<ResourceVO> getResources(
			Connection cn, String resourceType,
			List<DomainVO> ancestorDomains,
			int agentId, int agentGroupId,
			String orderBy, String direction,
			String addonId) throws DAOException
	{
		PreparedStatement ps = null;
		List<ResourceVO> vos = new ArrayList<ResourceVO>(10);
		try
		{
			// orderBy and direction are concatenated into the SQL text rather than bound, so they
			// are checked against ResourceSortColumns first. This runs before the empty-domain
			// check, so a bad sort value fails even when there are no domains.
			RDBMSUtilities.validateOrderBy(ResourceSortColumns.getInstance(), orderBy, direction);
			
			// With no ancestor domains there is no domain clause to build, so an empty list is
			// returned without touching the database.
			if(ancestorDomains==null || ancestorDomains.size()<1)
				return vos;
			
			String stmt = SELECT_CLAUSE + " " + TABLE_NAME + " where res_type=? "+
						RDBMSUtilities.getDomainWhereClause(ancestorDomains, true, true)+
						" and agent_id=? and agent_group_id=? ";
			
			// The addon id is compared case-insensitively: the column is lowercased in SQL and the
			// bound value is lowercased below.
			if(StringUtilities.isEmpty(addonId)==false)
				stmt += "and lower(res_addon_uuid)=? ";
				
			stmt += "order by " + orderBy + " " + direction;
			
			ps = cn.prepareStatement(stmt);
			
			// Binding order must match the placeholder order in stmt: type, then domain
			// parameters, then agent, then group, then the optional addon. addDomainParameters
			// returns the last index it used so numbering can continue.
			int i = 0;
			ps.setString(++i, ResourceDAOImpl.checkResourceTypeAliasMap(resourceType));
			i = RDBMSUtilities.addDomainParameters(i, ps, ancestorDomains);
			ps.setInt(++i, agentId);
			ps.setInt(++i, agentGroupId);
			if(StringUtilities.isEmpty(addonId)==false)
				ps.setString(++i, addonId.toLowerCase());
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()==true)
			{
				ResourceVO vo = new ResourceVO();
				int col = 0;
				vo.setId(rs.getInt(++col));
				vo.setType(rs.getString(++col));
				vo.setName(rs.getString(++col));
				vo.setDescription(rs.getString(++col));
				vo.setCreatedBy(rs.getString(++col));
				vo.setCreatedOn(rs.getTimestamp(++col));
				vo.setModifiedBy(rs.getString(++col));
				vo.setModifiedOn(rs.getTimestamp(++col));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
				// The agent and group ids are copied from the arguments instead of columns ten and
				// eleven, because the where clause already forces those columns to equal them.
				vo.setAgentId(agentId);
				vo.setAgentGroupId(agentGroupId);
				vos.add(vo);
			}
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		return vos;
	}
	
	/**
	 * Returns every resource owned by one domain, whatever its type, agent or group, in no
	 * guaranteed order; all eleven columns are mapped.
	 */
	protected static List<ResourceVO> getResources(
			Connection cn, int domainId) throws DAOException
	{
		PreparedStatement ps = null;
		List<ResourceVO> vos = new ArrayList<ResourceVO>(10);
		try
		{
			String stmt = SELECT_CLAUSE + " " + TABLE_NAME + " where domain_id=? ";
			
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setInt(++i, domainId);
			ResultSet rs = ps.executeQuery();
			while(rs.next()==true)
			{
				ResourceVO vo = new ResourceVO();
				int col = 0;
				vo.setId(rs.getInt(++col));
				vo.setType(rs.getString(++col));
				vo.setName(rs.getString(++col));
				vo.setDescription(rs.getString(++col));
				vo.setCreatedBy(rs.getString(++col));
				vo.setCreatedOn(rs.getTimestamp(++col));
				vo.setModifiedBy(rs.getString(++col));
				vo.setModifiedOn(rs.getTimestamp(++col));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
				vo.setAgentId(rs.getInt(++col));
				vo.setAgentGroupId(rs.getInt(++col));
				vos.add(vo);
			}
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		return vos;
	}
	
	/**
	 * Counts resources of one type that are bound to neither an agent nor a group (both ids 0).
	 * Unlike most lookups here, the type is bound exactly as given, without alias mapping.
	 */
	protected static int getMFTResourceCount(Connection cn, String type) throws DAOException
	{
		int ret = 0;
		String q = "select count(*) from  " + TABLE_NAME + " where res_type = ? " +
				"and agent_id=0 and agent_group_id=0";
		try
		{
			try(PreparedStatement ps = cn.prepareStatement(q))
			{
				ps.setString(1, type);
				
				ResultSet rs = ps.executeQuery();
				// count(*) yields a single row, so only the first row is read; ret stays 0 if no
				// row is returned.
				while(rs.next()==true)
				{
					ret = rs.getInt(1);
					break;
				}
			}
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		
		return ret;
	}
	
	/**
	 * Pages through matching resources on the client side: it discards the first skipCount rows of
	 * the sorted result and keeps up to maxCount of the rest. For example, skipCount=20 and
	 * maxCount=10 returns rows 21 to 30. Any failure, including a negative maxCount rejected by
	 * the ArrayList constructor, becomes a DAOException.
	 */
	protected static List<ResourceVO> searchResources(
			Connection cn, String type, String name, 
			List<DomainVO> ancestorDomains,
			int agentId, int agentGroupId,
			int skipCount, int maxCount, String orderBy, String direction) throws DAOException
	{
		PreparedStatement ps = null;
		List<ResourceVO> vos = new ArrayList<ResourceVO>(maxCount);
		try
		{
			RDBMSUtilities.validateOrderBy(ResourceSortColumns.getInstance(), orderBy, direction);
			
			String q = SELECT_CLAUSE + " " + TABLE_NAME;
			q += " where res_type = ?";
			q += RDBMSUtilities.getDomainWhereClause(ancestorDomains, true, true);
			
			if(StringUtilities.isEmpty(name)==false)
			{
				// The name becomes a lowercase substring pattern matched against res_name_lc. For
				// example, "Prod" becomes "%prod%" and matches "my-prod-box".
				name = "%" + name.toLowerCase() + "%";
				q += " and res_name_lc like ? ";
			}
			
			q += " and agent_id=? and agent_group_id=? ";
			
			q += " order by " + orderBy + " " + direction;
			
			ps = cn.prepareStatement(q);
			
			// Parameters are bound in the same order as the clauses above: type, domains, optional
			// name, agent, group.
			int i = 0;
			ps.setString(++i, ResourceDAOImpl.checkResourceTypeAliasMap(type));
			i = RDBMSUtilities.addDomainParameters(i, ps, ancestorDomains);
			if(StringUtilities.isEmpty(name)==false)
				ps.setString(++i, name);
			
			ps.setInt(++i, agentId);
			ps.setInt(++i, agentGroupId);
			
			ResultSet rs = ps.executeQuery();
			
			int current = 0;
			int skipped = 0;
			while(rs.next()==true)
			{
				if(skipped<skipCount)
				{
					skipped++;
					continue; 
				}
				
				ResourceVO vo = currentRowToJobVO(rs);
				vos.add(vo);
				current++;
				
				if(current>=maxCount)
					break;
			}
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		return vos;
	}
	
	/**
	 * Counts resources where every filter is optional: an empty type, null domains, empty name or
	 * negative agent or group id drops that condition. The where flag decides whether the next
	 * clause starts with "where" or "and".
	 */
	protected static int countResources(
			Connection cn,
			String type, String name, 
			List<DomainVO> ancestorDomains,
			int agentId, int agentGroupId) throws DAOException
	{
		PreparedStatement ps = null;
		int ret = 0;
		try
		{
			String q = "select count(*) from  " + TABLE_NAME;
			boolean where = false;
			
			if(StringUtilities.isEmpty(type)==false)
			{
				q += " where res_type = ?";
				where = true;
			}
			
			if(ancestorDomains!=null)
			{
				q += RDBMSUtilities.getDomainWhereClause(ancestorDomains, where, true);
				where = true;
			}
			
			// For example, with empty type, null domains, name "x", agentId 5 and agentGroupId -1,
			// the query becomes "... where res_name_lc like ? and agent_id=?", with "%x%" and 5
			// bound.
			if(StringUtilities.isEmpty(name)==false)
			{
				q += where==true ? " and " : " where ";
				where = true;
				name = "%" + name.toLowerCase() + "%";
				q += " res_name_lc like ? ";
			}
			
			if(agentId>=0)
			{
				q += (where==true ? " and " : " where ") + "agent_id=? ";
				where = true;
			}
			// The group clause is always appended last, so the where flag no longer needs
			// updating.
			if(agentGroupId>=0)
				q += (where==true ? " and " : " where ") + "agent_group_id=?";
			
			ps = cn.prepareStatement(q);
			
			int i = 0;
			
			// Each bind below is guarded by the same test as its clause above, so placeholder
			// count and order stay aligned.
			if(StringUtilities.isEmpty(type)==false)
				ps.setString(++i, ResourceDAOImpl.checkResourceTypeAliasMap(type));
			
			i = RDBMSUtilities.addDomainParameters(i, ps, ancestorDomains);
			if(StringUtilities.isEmpty(name)==false)
				ps.setString(++i, name);
			
			if(agentId>=0)
				ps.setInt(++i, agentId);
			if(agentGroupId>=0)
				ps.setInt(++i, agentGroupId);
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()==true)
			{
				ret = rs.getInt(1);
				break;
			}
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		return ret;
	}
	
	/**
	 * Only the id of the given VO is read. A fresh VO filled from the row is returned, and
	 * NoDataFoundException is thrown if no row has that id.
	 */
	protected static ResourceVO getDetails(
			Connection cn, ResourceVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = SELECT_CLAUSE + " " + TABLE_NAME + " where res_id=?";
			
			ps = cn.prepareStatement(stmt);
			ps.setInt(1, vo.getId());
			
			ResultSet rs = ps.executeQuery();
			if(rs.next()==false)
				throw new NoDataFoundException("Resource not found: " + vo.getId());
			
			ResourceVO rvo = new ResourceVO();
			int col = 0;
			rvo.setId(rs.getInt(++col));
			rvo.setType(rs.getString(++col));
			rvo.setName(rs.getString(++col));
			rvo.setDescription(rs.getString(++col));
			rvo.setCreatedBy(rs.getString(++col));
			rvo.setCreatedOn(rs.getTimestamp(++col));
			rvo.setModifiedBy(rs.getString(++col));
			rvo.setModifiedOn(rs.getTimestamp(++col));
			rvo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
			rvo.setAgentId(rs.getInt(++col));
			rvo.setAgentGroupId(rs.getInt(++col));
			
			return rvo;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Looks up one resource case-insensitively by type and name within an exact agent and group
	 * pair. The type is alias-mapped and then lowercased to match lower(res_type), and the name is
	 * lowercased to match res_name_lc. Only the first matching row is used.
	 */
	protected static ResourceVO getDetails(
			Connection cn,
			String resourceType, String resourceName, 
			int agentId, int agentGroupId) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = SELECT_CLAUSE + " " + TABLE_NAME + " where "+
						"lower(res_type)=? and res_name_lc=? "+
						"and agent_id=? and agent_group_id=?";
			
			ps = cn.prepareStatement(stmt);
			
			ps.setString(1, ResourceDAOImpl.checkResourceTypeAliasMap(resourceType).toLowerCase());
			ps.setString(2, resourceName.toLowerCase());
			ps.setInt(3, agentId);
			ps.setInt(4, agentGroupId);
			
			ResultSet rs = ps.executeQuery();
			if(rs.next()==false)
				throw new NoDataFoundException("Resource not found: " + resourceName);
			
			ResourceVO rvo = new ResourceVO();
			int col = 0;
			rvo.setId(rs.getInt(++col));
			rvo.setType(rs.getString(++col));
			rvo.setName(rs.getString(++col));
			rvo.setDescription(rs.getString(++col));
			rvo.setCreatedBy(rs.getString(++col));
			rvo.setCreatedOn(rs.getTimestamp(++col));
			rvo.setModifiedBy(rs.getString(++col));
			rvo.setModifiedOn(rs.getTimestamp(++col));
			rvo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
			rvo.setAgentId(rs.getInt(++col));
			rvo.setAgentGroupId(rs.getInt(++col));
			
			return rvo;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Finds a resource visible to an agent: either bound to the agent itself with group 0, or
	 * bound to group level (agent 0) in a group that the dpa_group_agent_map table lists for the
	 * agent. With no order by, if both kinds match, which row comes first is up to the database.
	 */
	protected static ResourceVO findAgentResource(
			Connection cn, String resourceType, 
			String resourceName, int agentId) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			StringBuffer buf = new StringBuffer(
					"select res_id, res_type, res_name, res_desc, created_by, created_on, "+
							"modified_by, modified_on, domain_id, agent_id, agent_group_id from dpa_resource res where "+
							"lower(res_type)=? and res_name_lc=?");
			
			buf.append(" and ");
			buf.append("(");
			//Match a resource bound directly to the agent, or to any group the agent belongs to.
			buf.append("(res.agent_id=? and res.agent_group_id=0)");
			buf.append(" or ");
			buf.append("(");
			buf.append("res.agent_id=0 and res.agent_group_id in ");
			buf.append("(select gam.group_id from dpa_group_agent_map gam where gam.agent_id=?)");
			buf.append(")");
			buf.append(")");
			
			ps = cn.prepareStatement(buf.toString());
			int i = 0;
			ps.setString(++i, ResourceDAOImpl.checkResourceTypeAliasMap(resourceType).toLowerCase());
			ps.setString(++i, resourceName.toLowerCase());
			// The agent id is bound twice, once for the direct match and once for the group
			// subquery.
			ps.setInt(++i, agentId);
			ps.setInt(++i, agentId);
			
			ResultSet rs = ps.executeQuery();
			if(rs.next()==false)
				throw new NoDataFoundException("Resource not found: " + resourceName);
			
			ResourceVO rvo = new ResourceVO();
			int col = 0;
			rvo.setId(rs.getInt(++col));
			rvo.setType(rs.getString(++col));
			rvo.setName(rs.getString(++col));
			rvo.setDescription(rs.getString(++col));
			rvo.setCreatedBy(rs.getString(++col));
			rvo.setCreatedOn(rs.getTimestamp(++col));
			rvo.setModifiedBy(rs.getString(++col));
			rvo.setModifiedOn(rs.getTimestamp(++col));
			rvo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
			rvo.setAgentId(rs.getInt(++col));
			rvo.setAgentGroupId(rs.getInt(++col));
			
			return rvo;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.close(ps);
		}
	}
	
	/**
	 * Returns the stored body for the resource's id, decoding the column bytes as UTF-8, the same
	 * charset encode writes with. NoDataFoundException is thrown if no body row exists.
	 */
	protected static String getResourceXML(
			Connection cn, ResourceVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = "select res_obj from dpa_res_obj where res_id=?";
			
			ps = cn.prepareStatement(stmt);
			
			int resourceId = vo.getId();
			ps.setInt(1, resourceId);
			
			ResultSet rs = ps.executeQuery();
			if(rs.next()==false)
				throw new NoDataFoundException("Resource not found: " + resourceId);
			
			byte[] data = rs.getBytes(1);
			return new String(data, "UTF-8");
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Takes the new id from the sequence keyed by the table name before inserting, and returns it.
	 * The trimmed name is stored both as entered and lowercased in res_name_lc. createdBy is
	 * lowercased and also used as modified_by, and both timestamps come from the database clock. A
	 * null name throws NullPointerException rather than DAOException.
	 */
	protected static int insert(Connection cn, 
			ResourceVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = "insert into " + TABLE_NAME + 
				"(res_id, res_type, res_name, res_name_lc, res_desc, " +
				"created_by, created_on, "+
				"modified_by, modified_on, "+
				"domain_id, agent_id, agent_group_id, res_addon_uuid) values("+
				"?, ?, ?, lower(?), ?, lower(?), "+
				"current_timestamp, lower(?), current_timestamp, "+
				"?, ?, ?, ?)";
			
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			int nextId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			ps.setInt(++i, nextId);
			ps.setString(++i, vo.getType());
			ps.setString(++i, vo.getName().trim());
			ps.setString(++i, vo.getName().trim());
			ps.setString(++i, vo.getDescription());
			ps.setString(++i, vo.getCreatedBy());
			ps.setString(++i, vo.getCreatedBy());
			ps.setInt(++i, vo.getDomain().getId());
			ps.setInt(++i, vo.getAgentId());
			ps.setInt(++i, vo.getAgentGroupId());
			ps.setString(++i, vo.getAddonUUID());
			
			ps.executeUpdate();
			
			return nextId;
		}
		catch(SQLException ex)
		{
			// Errors that RDBMSDataSource classifies as integrity violations surface as
			// DataIntegrityException, so callers can tell them apart from other database failures.
			if(RDBMSDataSource.isDataIntegrityException(ex))
				throw new DataIntegrityException(ex);
			
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Rewrites name, description, domain and agent binding by id, and stamps modified_by
	 * (lowercased) and modified_on. The type and created fields are left unchanged, and an unknown
	 * id updates no rows without raising an error.
	 */
	protected static void update(Connection cn,
			ResourceVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			/*
			 * Resources can't change type. 
			 */
			String stmt = "update " + TABLE_NAME + " set res_name=?, res_name_lc=lower(?), "+
				"res_desc=?, modified_by=lower(?), modified_on=current_timestamp, "+
				"domain_id=?, agent_id=?, agent_group_id=? where res_id=?";
			
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setString(++i, vo.getName());
			ps.setString(++i, vo.getName());
			ps.setString(++i, vo.getDescription());
			ps.setString(++i, vo.getModifiedBy());
			ps.setInt(++i, vo.getDomain().getId());
			ps.setInt(++i, vo.getAgentId());
			ps.setInt(++i, vo.getAgentGroupId());
			ps.setInt(++i, vo.getId());
			
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			if(RDBMSDataSource.isDataIntegrityException(ex))
				throw new DataIntegrityException(ex);
			
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Reuses one prepared statement for every id and returns the total rows deleted. Ids that
	 * match nothing add 0, and an empty array returns 0 without running the delete.
	 */
	protected static int delete(Connection cn,
			int[] ids) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = "delete from " + TABLE_NAME + " where res_id=?";
			
			ps = cn.prepareStatement(stmt);
			
			int ret = 0;
			for(int id : ids)
			{
				ps.setInt(1, id);
				ret+=ps.executeUpdate();
			}
			return ret;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Deletes every resource bound to exactly this agent and group pair; the number of rows
	 * removed is not reported.
	 */
	protected static void delete(Connection cn, int agentId, int agentGroupId) throws DAOException
	{
		/*
		 * Delete resources for agent / group combination
		 */
		PreparedStatement ps = null;
		try
		{
			String stmt = "delete from " + TABLE_NAME + " where agent_id=? and agent_group_id=? ";
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setInt(++i, agentId);
			ps.setInt(++i, agentGroupId);
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Stores the encoded body for a resource id. resourceId is expected to be the value returned
	 * by insert, which is what links the body to its row in dpa_resource.
	 */
	protected static void insertResourceObject(
			Connection cn, int resourceId, Resource resource) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = "insert into dpa_res_obj(res_id, res_obj) values(?, ?)";
			
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setInt(++i, resourceId);
			ps.setBytes(++i, encode(resource));
			
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		catch(EncodingException ex)
		{
			throw new DAOException(ex);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Replaces the encoded body for an existing id. If no body row exists, nothing is updated and
	 * no error is raised.
	 */
	protected static void updateResourceObject(
			Connection cn, int resourceId, Resource resource) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			String stmt = "update dpa_res_obj set res_obj=? where res_id=?";
			
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setBytes(++i, encode(resource));
			ps.setInt(++i, resourceId);
			
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		catch(EncodingException ex)
		{
			ex.printStackTrace();
			throw new DAOException(ex);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Serializes the resource with XMLEncoder under a "resource" root element, using the locale
	 * from the current DPASettings, and returns UTF-8 bytes, the charset getResourceXML decodes
	 * with.
	 */
	protected static byte[] encode(Resource resource) throws EncodingException, 
											UnsupportedEncodingException
	{
		XMLEncoder encoder = new XMLEncoder();
		encoder.setRootElement("resource");
		
		String xml = encoder.encode(resource, DPASettings.getCurrentSettings().getLocale());
		return xml.getBytes("UTF-8");
	}
	
	/**
	 * Moves every resource bound to exactly this agent and group pair into the given domain in a
	 * single update.
	 */
	protected static void switchDomain(Connection cn,
			int agentId, int agentGroupId, int domainId) throws DAOException
	{
		/*
		 * Change owner domain of resources for agent / group combination
		 */
		PreparedStatement ps = null;
		try
		{
			String stmt = "update " + TABLE_NAME + " set domain_id=? "+
							"where agent_id=? and agent_group_id=?";
			ps = cn.prepareStatement(stmt);
			
			int i = 0;
			ps.setInt(++i, domainId);
			ps.setInt(++i, agentId);
			ps.setInt(++i, agentGroupId);
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Maps the current row in SELECT_CLAUSE column order into a new VO, reading the agent and
	 * group ids from the row. searchResources uses it; the other readers repeat the same mapping
	 * inline.
	 */
	private static ResourceVO currentRowToJobVO(ResultSet rs) throws SQLException
	{
		ResourceVO vo = new ResourceVO();
		int col = 0;
		vo.setId(rs.getInt(++col));
		vo.setType(rs.getString(++col));
		vo.setName(rs.getString(++col));
		vo.setDescription(rs.getString(++col));
		vo.setCreatedBy(rs.getString(++col));
		vo.setCreatedOn(rs.getTimestamp(++col));
		vo.setModifiedBy(rs.getString(++col));
		vo.setModifiedOn(rs.getTimestamp(++col));
		vo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
		vo.setAgentId(rs.getInt(++col));
		vo.setAgentGroupId(rs.getInt(++col));
		return vo;
	}
}
