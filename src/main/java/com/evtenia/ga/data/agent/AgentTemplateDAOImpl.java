/*
 * Runs JDBC statements against the agent template table and its template-to-group link table,
 * using a connection supplied by the caller. Every row read or written follows the column order in
 * ALL_COLUMNS, and resultSetToTemplate rebuilds a VO from that order. New template ids come from a
 * sequence named after the table. SQL failures are rethrown as DAOException with the original
 * message and cause.
 */
package com.evtenia.ga.data.agent;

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
import java.util.Optional;

public class AgentTemplateDAOImpl {
	private static final String AGENT_TEMPLATE_TABLE = "dpa_agent_template";
	private static final String AGENT_TEMPLATE_GROUP_TABLE = "dpa_agent_template_group";
	/**
	 * Inserts bind parameters and resultSetToTemplate reads values in this exact order, so adding
	 * or moving a column means changing all three together.
	 */
	private static final String ALL_COLUMNS = "template_id, template_name, description, domain_id, created_by, "
			+ "created_on, modified_by, modified_on, feature_set, alert_offline_threshold," + 
			" auto_resume_transfers, auto_resume_retries, auto_resume_interval";
	private static final String ALL_TEMPLATE_GROUP_COLUMNS = "template_id, group_id";
	
	protected static Optional<AgentTemplateVO> find(Connection aConnection, int aDomainId, String aName) throws DAOException {
		// Matches names without regard to case by lowercasing the column in SQL and the argument
		// in Java; a null name throws before the query runs.
		String sql = "select " + ALL_COLUMNS + " from " + AGENT_TEMPLATE_TABLE + " where lower(template_name) = ? and domain_id = ?";
		try (PreparedStatement ps = aConnection.prepareStatement(sql)) {
			int i = 0;
			
			ps.setString(++i, aName.toLowerCase());
			ps.setInt(++i, aDomainId);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// Only the first matching row is used, and the method reports no match through an
				// empty Optional.
				return Optional.ofNullable(resultSetToTemplate(rs));
			}
		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
		
		return Optional.ofNullable(null);
	}

	protected static void insertTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			// The id is taken from the sequence before the insert because it is bound as the first
			// column.
			int templateId = RDBMSDataSource.getNextIntForSequence(AGENT_TEMPLATE_TABLE);		
			
			ps = aConnection.prepareStatement("insert into " + 
				AGENT_TEMPLATE_TABLE +
		         " (" + ALL_COLUMNS + ")" +
		         " values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			int col = 0;
			ps.setInt(++col, templateId);
			ps.setString(++col, aVO.getName());
			// An empty description is stored as a single space, and resultSetToTemplate converts
			// it back on read.
			ps.setString(++col, RDBMSUtilities.getEmptyStringAsSpace(aVO.getDescription()));
			ps.setInt(++col, aVO.getDomain().getId());
			ps.setString(++col, aVO.getCreatedBy());
			ps.setTimestamp(++col, aVO.getCreatedOn());
			ps.setString(++col, aVO.getModifiedBy());
			ps.setTimestamp(++col, aVO.getModifiedOn());
			ps.setString(++col, aVO.getFeatureSet());
			ps.setInt(++col, aVO.getOfflineThreshold());
			ps.setString(++col, aVO.getAutoResumeEnabledCode());
			ps.setInt(++col, aVO.getAutoResumeRetries());
			ps.setInt(++col, aVO.getAutoResumeInterval());
			
			ps.executeUpdate();
			// The VO receives its id only after executeUpdate succeeds, so a failed insert leaves
			// the old id in place.
			aVO.setId(templateId);
		} catch (SQLException ex ) {
			throw new DAOException(ex.getMessage(),ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	protected static void insertTemplateGroups(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("insert into " + 
				AGENT_TEMPLATE_GROUP_TABLE +
		         " (" + ALL_TEMPLATE_GROUP_COLUMNS + ")" +
		         " values(?,?)");
			
			// All links go out as one batch; an empty group list runs an empty batch, while a null
			// list throws NullPointerException.
			for (AgentGroupVO vo : aVO.getGroups()) {
				ps.setInt(1, aVO.getId());
				ps.setInt(2, vo.getId());
				ps.addBatch();
			}
			
			ps.executeBatch();
		} catch (SQLException ex ) {
			throw new DAOException(ex.getMessage(),ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	protected static void updateTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			// Rewrites every column, including the creation fields, so the VO must hold the full
			// current row, not just the changed values.
			ps = aConnection.prepareStatement("update " + AGENT_TEMPLATE_TABLE + 
				" set " +
					"template_name=?, " +
					"description=?, " +
					"domain_id=?, " +
					"created_by=?, " +
					"created_on=?, " + 
					"modified_by=?, " +
					"modified_on=?, " + 
					"feature_set=?, " +
					"alert_offline_threshold=?, " + 
					"auto_resume_transfers=?, " +
					"auto_resume_retries=?, " +
					"auto_resume_interval=? " +
				"where template_id=?");
			
			int col = 0;
			ps.setString(++col, aVO.getName());
			ps.setString(++col, RDBMSUtilities.getEmptyStringAsSpace(aVO.getDescription()));
			ps.setInt(++col, aVO.getDomain().getId());
			ps.setString(++col, aVO.getCreatedBy());
			ps.setTimestamp(++col, aVO.getCreatedOn());
			ps.setString(++col, aVO.getModifiedBy());
			ps.setTimestamp(++col, aVO.getModifiedOn());
			ps.setString(++col, aVO.getFeatureSet());
			ps.setInt(++col, aVO.getOfflineThreshold());
			ps.setString(++col, aVO.getAutoResumeEnabledCode());
			ps.setInt(++col, aVO.getAutoResumeRetries());
			ps.setInt(++col, aVO.getAutoResumeInterval());
			// The template id is bound last because it fills the where clause placeholder, which
			// follows the twelve set placeholders.
			ps.setInt(++col, aVO.getId());
			
			ps.executeUpdate();
	    } catch (SQLException ex) {
	    	throw new DAOException(ex.getMessage(), ex);
	    } finally {
	    	RDBMSDataSource.closeStatement(ps);
	    }
	}
	
	/**
	 * Removes only the template row; its group links are removed separately through
	 * deleteTemplateGroups.
	 */
	protected static void deleteTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("delete from " + AGENT_TEMPLATE_TABLE + 
				" where template_id=?");
			
			int col = 0;
			ps.setInt(++col, aVO.getId());
			
			ps.executeUpdate();
	    } catch (SQLException ex) {
	    	throw new DAOException(ex.getMessage(), ex);
	    } finally {
	    	RDBMSDataSource.closeStatement(ps);
	    }
	}

	protected static void deleteTemplateGroups(Connection aConnection, int aTemplateId) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("delete from " + AGENT_TEMPLATE_GROUP_TABLE + 
				" where template_id=?");
			
			int col = 0;
			ps.setInt(++col, aTemplateId);
			
			ps.executeUpdate();
	    } catch (SQLException ex) {
	    	throw new DAOException(ex.getMessage(), ex);
	    } finally {
	    	RDBMSDataSource.closeStatement(ps);
	    }
	}
	
	/**
	 * Removes one group from every template that links to it, for example when the group itself is
	 * deleted.
	 */
	public static void deleteGroupFromTemplates(Connection aConnection, int aGroupId) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("delete from " + AGENT_TEMPLATE_GROUP_TABLE + 
				" where group_id=?");
			
			int col = 0;
			ps.setInt(++col, aGroupId);
			
			ps.executeUpdate();
	    } catch (SQLException ex) {
	    	throw new DAOException(ex.getMessage(), ex);
	    } finally {
	    	RDBMSDataSource.closeStatement(ps);
	    }
	}
	
	protected static List<AgentTemplateVO> getTemplates(Connection aConnection, List<DomainVO> aDomains) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			String sql = "select " + ALL_COLUMNS + " from " + AGENT_TEMPLATE_TABLE + 
				" ";
			// A null domain list adds no filter, so templates from all domains are returned.
			if (aDomains!=null) {
				sql += RDBMSUtilities.getDomainWhereClause(aDomains, false, true); 
			}
			
			ps = aConnection.prepareStatement(sql);
			
			// The index starts at 0 because no other parameters come before the domain parameters
			// in this query.
			int index = 0;
			if (aDomains!=null) {
				RDBMSUtilities.addDomainParameters(index, ps, aDomains); 
			}
			
			ResultSet rs = ps.executeQuery();
			
			List<AgentTemplateVO> list = new ArrayList<>();
			while (rs.next()) {
				AgentTemplateVO vo = resultSetToTemplate(rs);	
				list.add(vo);
			}
			
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}		
	}
	
	protected static AgentTemplateVO getTemplate(Connection aConnection, int aId) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("select " + ALL_COLUMNS + " from " + 
				AGENT_TEMPLATE_TABLE +
				" where template_id=?");
			
			int col = 0;
			ps.setInt(++col, aId);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return resultSetToTemplate(rs);
			}
			
		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
		// Reached when no row has the id, so callers get null, not an exception.
		return null;
	}
	
	protected static int getTemplateCount(Connection aConnection) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = aConnection.prepareStatement("select count(*) from " + 
				AGENT_TEMPLATE_TABLE);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			
			// A count query always yields one row, so this is reached only if the driver returns
			// none.
			throw new NoDataFoundException("Nothing to count.");	
		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	protected static boolean isNameUnique(Connection aConnection, String aName,
			int aDomainId, int aId) throws DAOException {
		PreparedStatement ps = null;
		
		try {
			// Counts templates with the same name in the domain, ignoring case; for name
			// "Default", domain 3 and id 7, it counts rows whose lowercased name is "default" in
			// domain 3 with an id other than 7, and a count of 0 means the name is free.
			String sql = "select count(template_name) from " + AGENT_TEMPLATE_TABLE + 
				" where lower(template_name) = lower(?) and domain_id=?";
			
			if (aId>0)
				sql += " and template_id != ?";
			
			ps = aConnection.prepareStatement(sql);
			
			int col = 0;
			ps.setString(++col, aName);
			ps.setInt(++col, aDomainId);
			if (aId>0)
				ps.setInt(++col, aId);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1)==0;
			}
			
			// An empty result is reported as not unique.
			return false;
		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Reads columns by position in ALL_COLUMNS order, so the select that produced the result set
	 * must list them the same way.
	 */
	private static AgentTemplateVO resultSetToTemplate(ResultSet aRs) throws SQLException {
		AgentTemplateVO vo = new AgentTemplateVO();
		int c = 0;
		
		vo.setId(aRs.getInt(++c));
		vo.setName(aRs.getString(++c));
		vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(aRs.getString(++c)));
		// The domain is resolved from its id through DomainWorker, not read from a join.
		vo.setDomain(DomainWorker.getDomain(aRs.getInt(++c)));
		vo.setCreatedBy(aRs.getString(++c));
		vo.setCreatedOn(aRs.getTimestamp(++c));
		vo.setModifiedBy(aRs.getString(++c));
		vo.setModifiedOn(aRs.getTimestamp(++c));
		vo.setFeatureSet(aRs.getString(++c));
		vo.setOfflineThreshold(aRs.getInt(++c));
		vo.setAutoResumeEnabledCode(aRs.getString(++c));
		vo.setAutoResumeRetries(aRs.getInt(++c));
		vo.setAutoResumeInterval(aRs.getInt(++c));
		
		return vo;
	}
}
