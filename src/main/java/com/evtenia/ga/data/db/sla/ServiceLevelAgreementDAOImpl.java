/*
 * Reads and writes service level agreement records kept in three tables: a main row, an action row
 * and a definition row, all joined on sla_id. Each static method takes a Connection from the
 * caller, prepares one statement, binds parameters through a running position counter and closes
 * the statement in finally. The connection is never committed or closed here, so transaction
 * handling stays with the caller. A full record is created by calling insert first, which draws
 * and returns the new id, then insertAction and insertDefinition with that id. Readers that join
 * all three tables pass rows to currentRowToVO with loadAll true, and getActionVO turns the stored
 * action bytes into text and an ActionVO.
 */
package com.evtenia.ga.data.db.sla;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ServiceLevelAgreementDAOImpl
{
	private static final String SLA_TABLE_NAME = "dpa_sla";
	private static final String SLA_ACTION_TABLE_NAME = "dpa_sla_action";
	private static final String SLA_DEFINITION_TABLE_NAME = "dpa_sla_def";

	/**
	 * The order of this list is a contract: currentRowToVO and getDetails read columns 1 to 14 by
	 * position in exactly this order, and isSortableColumn splits this string on commas to build
	 * its whitelist. The sla_name_lc column written by insert and update is not selected.
	 */
	private static final String SLA_TABLE_COLUMNS = "sla_id, sla_name, sla_desc, domain_id, status, cat_type, cat_obj_id, proj_loc, run_user, user_password, created_by, created_on, modified_by, modified_on";
	private static final String SELECT_SLA_TABLE_COLUMNS = "select " + SLA_TABLE_COLUMNS;

	private static final String SLA_ACTION_TABLE_COLUMNS = "sla_id, action_type, action_def";
	private static final String SELECT_SLA_ACTION_TABLE_COLUMNS = "select " + SLA_ACTION_TABLE_COLUMNS;

	private static final String SLA_DEFINITION_TABLE_COLUMNS = "sla_id, sla_def";
	private static final String SELECT_SLA_DEFINITION_TABLE_COLUMNS = "select " + SLA_DEFINITION_TABLE_COLUMNS;

	/**
	 * Counts rows matching the optional filters and domain restriction, using the same clause
	 * builders as the paged listing so totals and pages agree.
	 */
	protected static int getServiceLevelAgreementCount(final Connection dbConn, final List<BaseFilter> filters, final List<DomainVO> domains) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			String query  = "select count(*) from " + SLA_TABLE_NAME;
				   query += RDBMSUtilities.getFiltersClause(dbConn, false, filters);
			// The domain clause builder is given the query built so far, with the filter clause
			// already appended, before the statement is prepared.
			pstmt = dbConn.prepareStatement(query + RDBMSUtilities.getDomainWhereClause(domains, query, true));

			// Parameters must be bound in the same order the clauses appear in the SQL: filter
			// values from index 0, then domain values from the index setFilterParameters returns.
			int filterIndex = RDBMSUtilities.setFilterParameters(0, pstmt, filters);
			RDBMSUtilities.addDomainParameters(filterIndex, pstmt, domains);

			ResultSet rs = pstmt.executeQuery();

			if(rs.next())
			{
				return rs.getInt(1);
			}
			else
			{
				throw new NoDataFoundException("There are no Service Level Agreements.");
			}
		}
		catch (final NoDataFoundException nodfe)
		{
			throw nodfe;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Returns one page of main-row data without action or definition. The sort column is
	 * concatenated into the SQL rather than bound, so it is checked against isSortableColumn
	 * first; a bad name raises IllegalArgumentException, which the Throwable catch below wraps in
	 * DAOException.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreements(final Connection dbConn, final List<BaseFilter> filters, final List<DomainVO> domains, final int startOffset, final int maxResults, final String orderBy, final SortOrder sortOrder) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			String qry = SELECT_SLA_TABLE_COLUMNS + " from " + SLA_TABLE_NAME;
			String orderByCol = orderBy;

			// Sorting by sla_name is redirected to sla_name_lc, which insert and update fill with
			// lower(name), so the order ignores case.
			if("sla_name".equalsIgnoreCase(orderBy))
			{
				orderByCol = "sla_name_lc";
			}

			if(!isSortableColumn(orderByCol))
			{
				throw new IllegalArgumentException("Invalid sort column: " + orderBy);
			}

			qry += RDBMSUtilities.getFiltersClause(dbConn, false, filters);
			qry += RDBMSUtilities.getDomainWhereClause(domains, qry, true);

			qry += " order by ";
			qry += orderByCol;
			qry += " ";
			qry += sortOrder.getCode();

			pstmt = dbConn.prepareStatement(qry);
			// maxResults doubles as the JDBC fetch size and, below, as the initial list capacity.
			pstmt.setFetchSize(maxResults);

			int filterIndex = RDBMSUtilities.setFilterParameters(0, pstmt, filters);
			RDBMSUtilities.addDomainParameters(filterIndex, pstmt, domains);

			final ResultSet rs = pstmt.executeQuery();

			final List<ServiceLevelAgreementVO> results = new ArrayList<ServiceLevelAgreementVO>(maxResults);

			// Paging is done in Java by walking the full result set. With startOffset 20 and
			// maxResults 10, rows 0 to 19 are skipped, rows 20 to 29 are added, and the loop
			// breaks after the tenth add.
			for(int currentRecord = 0, addedRecords = 0; rs.next(); ++currentRecord)
			{
				if(currentRecord < startOffset) continue;

				ServiceLevelAgreementVO vo = currentRowToVO(rs, false);
				results.add(vo);

				addedRecords++;

				if(addedRecords >= maxResults) break;
			}

			return results;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Counts every row in the main table with no filters; returns 0 if the driver yields no row,
	 * unlike getServiceLevelAgreementCount, which throws NoDataFoundException in that case.
	 */
	protected static int getStatisticCount(final Connection dbConn) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("select count(*) from " + SLA_TABLE_NAME);

			int count = 0;

			ResultSet rs = pstmt.executeQuery();

			if(rs.next())
			{
				count = rs.getInt(1);
			}

			return count;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Wraps the id in a VO so the lookup logic lives in the VO overload only.
	 */
	protected static ServiceLevelAgreementVO getDetails(final Connection dbConn, final int slaId) throws DAOException
	{
		final ServiceLevelAgreementVO vo = new ServiceLevelAgreementVO();
		vo.setId(slaId);

		return getDetails(dbConn, vo);
	}

	/**
	 * Only the id of the passed VO is used; the result is a newly built VO. The query is an inner
	 * join, so an SLA that lacks either its action row or its definition row yields no row and
	 * raises NoDataFoundException. Only the first row is read.
	 */
	protected static ServiceLevelAgreementVO getDetails(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			// Only sla_id is prefixed with the table name, because the prefix is glued to the
			// front of the column list; that is the one selected column that exists in all three
			// joined tables.
			pstmt = dbConn.prepareStatement("select " + SLA_TABLE_NAME  + "." + SLA_TABLE_COLUMNS + ", sla_def, action_type, action_def from " + SLA_TABLE_NAME + ", " + SLA_ACTION_TABLE_NAME + ", " + SLA_DEFINITION_TABLE_NAME +
												" where " + SLA_TABLE_NAME + ".sla_id=? and " + SLA_TABLE_NAME + ".sla_id = " + SLA_DEFINITION_TABLE_NAME + ".sla_id and " + SLA_TABLE_NAME + ".sla_id = " + SLA_ACTION_TABLE_NAME + ".sla_id");

			pstmt.setInt(1, vo.getId());

			final ResultSet rs = pstmt.executeQuery();

			if(rs.next())
			{
				int colIndex = 0;

				ServiceLevelAgreementVO sla = new ServiceLevelAgreementVO();

				sla.setId(rs.getInt(++colIndex));
				sla.setName(rs.getString(++colIndex));
				sla.setDescription(rs.getString(++colIndex));
				sla.setDomain(DomainWorker.getDomain(rs.getInt(++colIndex)));
				sla.setStatus(rs.getString(++colIndex));
				sla.setCategory(ServiceLevelAgreementCategory.parse(rs.getString(++colIndex)));

				// getLong returns 0 for SQL NULL, so 0 is treated as no category object and the VO
				// field is left unset, matching the setNull used on write.
				final long categoryObjectId = rs.getLong(++colIndex);

				if(categoryObjectId != 0)
				{
					sla.setCategoryObjectId(categoryObjectId);
				}

				// Text columns go through getEmptyStringAsSpace on read, just as insert and update
				// pass them through it on write.
				sla.setProject(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++colIndex)));
				sla.setRunUser(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++colIndex)));
				sla.setPassword(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++colIndex)));
				sla.setCreatedBy(rs.getString(++colIndex));
				sla.setCreatedOn(rs.getTimestamp(++colIndex));
				sla.setModifiedBy(rs.getString(++colIndex));
				sla.setModifiedOn(rs.getTimestamp(++colIndex));

				// After the 14 main columns come sla_def, action_type and action_def, in the order
				// named in the select.
				final byte[] slaDefBytes = rs.getBytes(++colIndex);

				if(slaDefBytes != null)
				{
					sla.setServiceLevelAgreementDefinitionXml(new String(slaDefBytes, "UTF-8"));
				}

				// The action type must be set before getActionVO, which reads its code to build
				// the ActionVO.
				sla.setActionType(ActionType.parse(rs.getShort(++colIndex)));

				final byte[] actionBytes = rs.getBytes(++colIndex);

				getActionVO(sla, actionBytes);

				return sla;
			}
			else
			{
				throw new NoDataFoundException("No Service Level Agreement data found: " + vo.getId());
			}
		}
		catch (final NoDataFoundException nodfe)
		{
			throw nodfe;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Loads only the definition table row; the returned VO has just its id and, when the column is
	 * not NULL, the definition XML decoded as UTF-8.
	 */
	protected static ServiceLevelAgreementVO getServiceLevelAgreementDefinition(final Connection dbConn, final int serviceLevelAgreementId) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			String qry = SELECT_SLA_DEFINITION_TABLE_COLUMNS + " from " + SLA_DEFINITION_TABLE_NAME + " where sla_id=?";
			pstmt = dbConn.prepareStatement(qry);

			pstmt.setInt(1, serviceLevelAgreementId);

			final ResultSet rs = pstmt.executeQuery();

			if(rs.next())
			{
				int currentPosition = 0;

				ServiceLevelAgreementVO sla = new ServiceLevelAgreementVO();

				sla.setId(rs.getInt(++currentPosition));

				final byte[] bytes = rs.getBytes(++currentPosition);

				if(bytes != null)
				{
					sla.setServiceLevelAgreementDefinitionXml(new String(bytes, "UTF-8"));
				}

				return sla;
			}
			else
			{
				throw new NoDataFoundException("No Service Level Agreement definition found: " + serviceLevelAgreementId);
			}
		}
		catch (final NoDataFoundException nodfe)
		{
			throw nodfe;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Loads only the action table row; the returned VO carries the id, action type, and the action
	 * text and ActionVO from getActionVO, with no name, domain or status.
	 */
	protected static ServiceLevelAgreementVO getAction(final Connection dbConn, final int slaId) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement(SELECT_SLA_ACTION_TABLE_COLUMNS + " from " + SLA_ACTION_TABLE_NAME + " where sla_id=?");
			pstmt.setInt(1, slaId);

			final ResultSet rs = pstmt.executeQuery();

			if (rs.next())
			{
				int colIndex = 0;

				ServiceLevelAgreementVO sla = new ServiceLevelAgreementVO();

				sla.setId(rs.getInt(++colIndex));
				sla.setActionType(ActionType.parse(rs.getShort(++colIndex)));

				final byte[] actionBytes = rs.getBytes(++colIndex);

				getActionVO(sla, actionBytes);

				return sla;
			}
			else
			{
				throw new NoDataFoundException("No Service Level Agreement action found: " + slaId);
			}
		}
		catch (final NoDataFoundException nodfe)
		{
			throw nodfe;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Matches run_user without regard to case by lowering both the column and the argument; a null
	 * username throws inside the try and ends up as DAOException. Only main columns are loaded.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementsByUser(final Connection dbConn, final String username) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement(SELECT_SLA_TABLE_COLUMNS + " from " + SLA_TABLE_NAME + " where lower(run_user) = ? order by sla_name");

			int columnIndex = 0;
			pstmt.setString(++columnIndex, username.toLowerCase());

			final ResultSet rs = pstmt.executeQuery();

			final List<ServiceLevelAgreementVO> results = new ArrayList<ServiceLevelAgreementVO>();

			while(rs.next())
			{
				results.add(currentRowToVO(rs, false));
			}

			return results;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Finds SLAs attached to one category object, joined with their action and definition so rows
	 * are mapped with loadAll true. A null or empty status drops the status condition.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementBySourceId(final Connection dbConn, final ServiceLevelAgreementCategory category, final long sourceId, final String status) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			String query = "select " + SLA_TABLE_NAME + "." + SLA_TABLE_COLUMNS + ", sla_def, action_type, action_def from " + SLA_TABLE_NAME + ", " + SLA_ACTION_TABLE_NAME + ", " + SLA_DEFINITION_TABLE_NAME +
				" where " + SLA_TABLE_NAME + ".sla_id = " + SLA_ACTION_TABLE_NAME + ".sla_id and " + SLA_TABLE_NAME + ".sla_id = " + SLA_DEFINITION_TABLE_NAME + ".sla_id and " + SLA_TABLE_NAME + ".cat_obj_id = ? and " + SLA_TABLE_NAME + ".cat_type = ? ";
			
			if(StringUtilities.isNotEmpty(status))
				query += "and " + SLA_TABLE_NAME + ".status=? ";
			
				
			pstmt = dbConn.prepareStatement(query + "order by sla_name");

			int columnIndex = 0;

			// Binding order follows the placeholders: cat_obj_id, cat_type, then status only if it
			// was added. With status "A" three values are bound; with an empty status only two.
			pstmt.setLong(++columnIndex, sourceId);
			pstmt.setString(++columnIndex, category.getCode());
			
			if(StringUtilities.isNotEmpty(status))
				pstmt.setString(++columnIndex, status);
			

			final List<ServiceLevelAgreementVO> results = new ArrayList<ServiceLevelAgreementVO>();

			final ResultSet rs = pstmt.executeQuery();

			while(rs.next())
			{
				results.add(currentRowToVO(rs, true));
			}

			return results;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Finds SLAs whose action type is CALL_LOCAL_PROJECT and whose proj_loc equals the argument
	 * exactly, with case kept. Only the action table is joined, so only the 14 main columns are
	 * selected and loadAll is false.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreementByProjectLocation(final Connection dbConn, final String projectLocation) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("select " + SLA_TABLE_NAME + "." + SLA_TABLE_COLUMNS + " from " + SLA_TABLE_NAME + ", " + SLA_ACTION_TABLE_NAME +
				" where " + SLA_TABLE_NAME + ".sla_id = " + SLA_ACTION_TABLE_NAME + ".sla_id " +
				" and action_type = ? " +
				" and proj_loc = ? order by sla_name");

			int columnIndex = 0;
			
			pstmt.setInt(++columnIndex, ActionType.CALL_LOCAL_PROJECT.getCode());
			pstmt.setString(++columnIndex, projectLocation);

			final ResultSet rs = pstmt.executeQuery();

			final List<ServiceLevelAgreementVO> results = new ArrayList<ServiceLevelAgreementVO>();

			while(rs.next())
			{
				results.add(currentRowToVO(rs, false));
			}

			return results;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}


	/**
	 * Loads every SLA with its definition and action, optionally limited to one status. No order
	 * by clause is given, so row order is whatever the database returns.
	 */
	protected static List<ServiceLevelAgreementVO> getServiceLevelAgreements(final Connection dbConn, final String status) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			String query = "select " + SLA_TABLE_NAME + "." + SLA_TABLE_COLUMNS + ", sla_def, action_type, action_def from " + SLA_TABLE_NAME + ", " + SLA_ACTION_TABLE_NAME + ", " + SLA_DEFINITION_TABLE_NAME +
				" where " + SLA_TABLE_NAME + ".sla_id = " + SLA_ACTION_TABLE_NAME + ".sla_id " +
				 " and " + SLA_TABLE_NAME + ".sla_id = " + SLA_DEFINITION_TABLE_NAME + ".sla_id"; 
				 
				if(StringUtilities.isNotEmpty(status))
					query += " and dpa_sla.status=?";
			
			pstmt = dbConn.prepareStatement(query);
			
			if(StringUtilities.isNotEmpty(status))
				pstmt.setString(1, status);

			final List<ServiceLevelAgreementVO> results = new ArrayList<ServiceLevelAgreementVO>();
			final ResultSet rs = pstmt.executeQuery();

			while(rs.next())
			{
				results.add(currentRowToVO(rs, true));
			}

			return results;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts the main row and returns the id drawn from the sequence; the action and definition
	 * rows must be added afterwards with that id. A constraint violation reported by the database
	 * comes back as DataIntegrityException, and any other failure as DAOException.
	 */
	protected static int insert(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;
		final int result = 0;

		try
		{
			pstmt = dbConn.prepareStatement("insert into " + SLA_TABLE_NAME + "(sla_id, sla_name, sla_name_lc, sla_desc, domain_id, status, cat_type, cat_obj_id, proj_loc, run_user, user_password, created_by, created_on, modified_by, modified_on) values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp)");

			final int sourceId = getNextServiceLevelAgreementId();
			int columnPosition = 0;

			pstmt.setInt(++columnPosition, sourceId);
			// The name is bound twice: once as written, and once into sla_name_lc through lower(),
			// which is the column the paged listing sorts on.
			pstmt.setString(++columnPosition, vo.getName());
			pstmt.setString(++columnPosition, vo.getName());
			pstmt.setString(++columnPosition, vo.getDescription());
			pstmt.setInt(++columnPosition, vo.getDomain().getId());
			pstmt.setString(++columnPosition, vo.getStatus());
			pstmt.setString(++columnPosition, vo.getCategory().getCode());

			// A null category object id becomes a SQL NULL BIGINT, which readers turn back into an
			// unset field through their zero check.
			if(vo.getCategoryObjectId() != null)
			{
				pstmt.setLong(++columnPosition, vo.getCategoryObjectId());
			}
			else
			{
				pstmt.setNull(++columnPosition, Types.BIGINT);
			}

			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getProject()));
			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getRunUser()));
			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getPassword()));
			// created_by and modified_by both receive the creator, lowercased in SQL, and both
			// timestamps come from the database clock.
			pstmt.setString(++columnPosition, vo.getCreatedBy());
			pstmt.setString(++columnPosition, vo.getCreatedBy());

			pstmt.executeUpdate();

			return sourceId;
		}
		catch (final SQLException sqle)
		{
			if(RDBMSDataSource.isDataIntegrityException(sqle))
			{
				throw new DataIntegrityException(sqle);
			}
			else
			{
				throw new DAOException(sqle);
			}
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts the action row for an existing SLA id; the action XML is stored as UTF-8 bytes, and
	 * a null XML stores NULL.
	 */
	protected static void insertAction(final Connection dbConn, final int slaId, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("insert into " + SLA_ACTION_TABLE_NAME + "(" + SLA_ACTION_TABLE_COLUMNS + ") values(?, ?, ?)");

			int columnPosition = 0;

			pstmt.setInt(++columnPosition, slaId);
			// The ActionType code is stored as an int; readers read it back with getShort before
			// calling ActionType.parse.
			pstmt.setInt(++columnPosition, vo.getActionType().getCode());

			final String actionXml = vo.getActionXml();

			if(actionXml != null)
			{
				final byte[] bytes = actionXml.getBytes("UTF-8");
				pstmt.setBytes(++columnPosition, bytes);
			}
			else
			{
				pstmt.setObject(++columnPosition, null);
			}

			pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts the definition row for an existing SLA id, storing the definition XML as UTF-8 bytes
	 * or NULL when the VO has none.
	 */
	protected static void insertDefinition(final Connection dbConn, final int sourceId, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("insert into " + SLA_DEFINITION_TABLE_NAME + "(" + SLA_DEFINITION_TABLE_COLUMNS + ") values(?, ?)");

			int columnPosition = 0;

			pstmt.setInt(++columnPosition, sourceId);

			final String slaDefXml = vo.getServiceLevelAgreementDefinitionXml();

			if(slaDefXml != null)
			{
				final byte[] bytes = slaDefXml.getBytes("UTF-8");
				pstmt.setBytes(++columnPosition, bytes);
			}
			else
			{
				pstmt.setObject(++columnPosition, null);
			}

			pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Rewrites every editable main column for the VO's id, leaving created_by and created_on as
	 * they are. The affected row count is not checked, so an id with no row changes nothing and
	 * raises no error.
	 */
	protected static void update(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_TABLE_NAME + " set sla_name=?, sla_name_lc=lower(?), sla_desc=?, domain_id=?, status=?, cat_type=?, cat_obj_id=?, "+
					"proj_loc=?, run_user=?, user_password=?, modified_by=lower(?), modified_on=current_timestamp where sla_id=?");

			int columnPosition = 0;

			pstmt.setString(++columnPosition, vo.getName());
			// sla_name_lc is recomputed from the new name so case-insensitive sorting stays in
			// step with sla_name.
			pstmt.setString(++columnPosition, vo.getName());
			pstmt.setString(++columnPosition, vo.getDescription());
			pstmt.setInt(++columnPosition, vo.getDomain().getId());
			pstmt.setString(++columnPosition, vo.getStatus());
			pstmt.setString(++columnPosition, vo.getCategory().getCode());

			if(vo.getCategoryObjectId() != null)
			{
				pstmt.setLong(++columnPosition, vo.getCategoryObjectId());
			}
			else
			{
				pstmt.setNull(++columnPosition, Types.BIGINT);
			}

			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getProject()));
			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getRunUser()));
			pstmt.setString(++columnPosition, RDBMSUtilities.getEmptyStringAsSpace(vo.getPassword()));
			pstmt.setString(++columnPosition, vo.getModifiedBy());
			pstmt.setInt(++columnPosition, vo.getId());

			pstmt.executeUpdate();
		}
		catch (final SQLException sqle)
		{
			if(RDBMSDataSource.isDataIntegrityException(sqle))
			{
				throw new DataIntegrityException(sqle);
			}
			else
			{
				throw new DAOException(sqle);
			}
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Replaces the action type and action bytes of an existing action row; if no row has this id,
	 * nothing is written and no error is raised.
	 */
	protected static void updateAction(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_ACTION_TABLE_NAME + " set action_type=?, action_def=? where sla_id=?");

			int columnPosition = 0;

			pstmt.setInt(++columnPosition, vo.getActionType().getCode());
			final String actionXml = vo.getActionXml();

			if(actionXml != null)
			{
				final byte[] bytes = actionXml.getBytes("UTF-8");
				pstmt.setBytes(++columnPosition, bytes);
			}
			else
			{
				pstmt.setObject(++columnPosition, null);
			}

			pstmt.setInt(++columnPosition, vo.getId());

			pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Replaces the definition bytes of an existing definition row, with the same rules for null
	 * XML and missing rows as updateAction.
	 */
	protected static void updateDefinition(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_DEFINITION_TABLE_NAME + " set sla_def=? where sla_id=?");

			int columnPosition = 0;

			final String slaDefXml = vo.getServiceLevelAgreementDefinitionXml();

			if(slaDefXml != null)
			{
				final byte[] bytes = slaDefXml.getBytes("UTF-8");
				pstmt.setBytes(++columnPosition, bytes);
			}
			else
			{
				pstmt.setObject(++columnPosition, null);
			}

			pstmt.setInt(++columnPosition, vo.getId());

			pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Sets the category object id, or NULL, and in the same statement sets status to "I";
	 * modified_by and modified_on are not touched.
	 */
	protected static void updateCategoryObjectId(final Connection dbConn, final Long categoryObjectId, final int slaId) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_TABLE_NAME + " set cat_obj_id=?, status=? where sla_id=?");

			int columnPosition = 0;

			if(categoryObjectId != null)
			{
				pstmt.setLong(++columnPosition, categoryObjectId);
			}
			else
			{
				pstmt.setNull(++columnPosition, Types.BIGINT);
			}

			pstmt.setString(++columnPosition, "I");
			pstmt.setInt(++columnPosition, slaId);

			pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Sets the password on every SLA whose run_user matches without regard to case, and returns
	 * how many rows changed. For example, runUser "Admin" is lowered to "admin" and matches rows
	 * stored as "ADMIN" or "admin".
	 */
	protected static int updateUserPassword(final Connection dbConn, final String runUser, final String password, final String modifiedBy) throws DAOException
	{
		PreparedStatement pstmt = null;

		int result = 0;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_TABLE_NAME + " set user_password=?, modified_by=lower(?), modified_on=current_timestamp where lower(run_user)=?");

			int columnPosition = 0;

			pstmt.setString(++columnPosition, password);
			pstmt.setString(++columnPosition, modifiedBy);
			pstmt.setString(++columnPosition, runUser.toLowerCase());

			result = pstmt.executeUpdate();
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}

		return result;
	}

	protected static int delete(final Connection dbConn, final int slaId) throws DAOException
	{
		return delete(dbConn, new int[] { slaId });
	}

	/**
	 * Deletes from the main table only, reusing one statement per id; this method does not touch
	 * action or definition rows. The return value is the sum of rows removed: for ids {5, 5, 9}
	 * that all exist, it is 1 + 0 + 1 = 2, and an empty array returns 0 without running a
	 * statement.
	 */
	protected static int delete(final Connection dbConn, final int[] ids) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("delete from " + SLA_TABLE_NAME + " where sla_id=?");

			int count = 0;

			for(int i = 0; i < ids.length; i++)
			{
				pstmt.setInt(1, ids[i]);
				count += pstmt.executeUpdate();
			}

			return count;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Wraps the single VO in a list so the batch overload holds the logic.
	 */
	protected static int setStatus(final Connection dbConn, final ServiceLevelAgreementVO vo) throws DAOException
	{
		final List<ServiceLevelAgreementVO> serviceLevelAgreements = new ArrayList<ServiceLevelAgreementVO>();
		serviceLevelAgreements.add(vo);

		return setStatus(dbConn, serviceLevelAgreements);
	}

	/**
	 * Applies each VO's status and modifiedBy to its own id with one reused statement, and returns
	 * the total number of rows changed; ids with no row add 0.
	 */
	protected static int setStatus(final Connection dbConn, final List<ServiceLevelAgreementVO> services) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = dbConn.prepareStatement("update " + SLA_TABLE_NAME + " set status=?, modified_by=lower(?), modified_on=current_timestamp where sla_id=?");

			int count = 0;

			for(ServiceLevelAgreementVO vo : services)
			{
				// The position counter is reset for each VO because the same three placeholders
				// are bound again on every pass.
				int columnPosition = 0;

				pstmt.setString(++columnPosition, vo.getStatus());
				pstmt.setString(++columnPosition, vo.getModifiedBy());
				pstmt.setInt(++columnPosition, vo.getId());

				count += pstmt.executeUpdate();
			}

			return count;
		}
		catch (final Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Whitelist for the order-by column. Null is rejected. Each name in the column list is trimmed
	 * because the list uses comma-plus-space separators, so " created_on" becomes "created_on" and
	 * then matches "CREATED_ON" with case ignored.
	 */
	private static boolean isSortableColumn(final String column)
	{
		if(column == null)
		{
			return false;
		}

		for(final String name : SLA_TABLE_COLUMNS.split(","))
		{
			if(name.trim().equalsIgnoreCase(column))
			{
				return true;
			}
		}

		// sla_name_lc is allowed on its own because it is not in the selected column list, yet it
		// is the column that sorting by name maps to.
		return "sla_name_lc".equalsIgnoreCase(column);
	}

	/**
	 * New ids come from the sequence named after the main table.
	 */
	private static int getNextServiceLevelAgreementId() throws DAOException
	{
		return RDBMSDataSource.getNextIntForSequence(SLA_TABLE_NAME);
	}

	/**
	 * Maps the current row by position, so the caller's select must start with the 14 columns of
	 * SLA_TABLE_COLUMNS in order and, when loadAll is true, continue with sla_def, action_type and
	 * action_def. Checked failures and IllegalArgumentException are rewrapped as DAOException with
	 * the original message kept.
	 */
	private static ServiceLevelAgreementVO currentRowToVO(final ResultSet rs, final boolean loadAll) throws DAOException
	{
		try
		{
			int currentPosition = 0;

			final ServiceLevelAgreementVO vo = new ServiceLevelAgreementVO();

			vo.setId(rs.getInt(++currentPosition));
			vo.setName(rs.getString(++currentPosition));
			vo.setDescription(rs.getString(++currentPosition));
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++currentPosition)));
			vo.setStatus(rs.getString(++currentPosition));
			vo.setCategory(ServiceLevelAgreementCategory.parse(rs.getString(++currentPosition)));

			final long categoryObjectId = rs.getLong(++currentPosition);

			if(categoryObjectId != 0)
			{
				vo.setCategoryObjectId(categoryObjectId);
			}

			vo.setProject(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++currentPosition)));
			vo.setRunUser(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++currentPosition)));
			vo.setPassword(RDBMSUtilities.getEmptyStringAsSpace(rs.getString(++currentPosition)));
			vo.setCreatedBy(rs.getString(++currentPosition));
			vo.setCreatedOn(rs.getTimestamp(++currentPosition));
			vo.setModifiedBy(rs.getString(++currentPosition));
			vo.setModifiedOn(rs.getTimestamp(++currentPosition));

			if(loadAll)
			{
				final byte[] slaDefBytes = rs.getBytes(++currentPosition);

				if(slaDefBytes != null)
				{
					vo.setServiceLevelAgreementDefinitionXml(new String(slaDefBytes, "UTF-8"));
				}

				vo.setActionType(ActionType.parse(rs.getShort(++currentPosition)));

				final byte[] actionBytes = rs.getBytes(++currentPosition);

				getActionVO(vo, actionBytes);
			}

			return vo;
		}
		catch (final IllegalArgumentException iae)
		{
			throw new DAOException(iae.getMessage(), iae);
		}
		catch (final SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		catch (final UnsupportedEncodingException uee)
		{
			throw new DAOException(uee.getMessage(), uee);
		}
	}

	/**
	 * Fills the VO in place rather than returning anything. Null bytes leave the action text and
	 * ActionVO unset. Otherwise the text is decoded as UTF-8 while the ActionVO keeps the raw
	 * bytes, and its type is the VO's action type code cast to short, so the action type must
	 * already be set.
	 */
	private static void getActionVO(final ServiceLevelAgreementVO slaVO, final byte[] actionBytes) throws UnsupportedEncodingException
	{
		if(actionBytes != null)
		{
			slaVO.setActionXml(new String(actionBytes, "UTF-8"));

			final ActionVO action = new ActionVO();
			action.setType((short)slaVO.getActionType().getCode());
			action.setXml(actionBytes);

			slaVO.setAction(action);
		}
	}
}
