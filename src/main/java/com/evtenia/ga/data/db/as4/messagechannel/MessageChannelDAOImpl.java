/*
 * Maps rows of the dpa_as4_mpc table to MessageChannelVO objects and back, using JDBC prepared
 * statements on a connection that the caller supplies and this code never closes. Reads share one
 * select column list, and its order must match the positional reads in currentRowToVO. Inserts use
 * a second list that adds the lower-cased name column, which findMessageChannel compares against.
 * Each method closes its statement in a finally block and wraps SQLException in DAOException.
 * Insert and update turn integrity violations into DataIntegrityException, and new ids come from a
 * sequence keyed by the table name.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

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

public class MessageChannelDAOImpl {

	public static final String TABLE_NAME = "dpa_as4_mpc";
	
	/**
	 * currentRowToVO reads these columns by position, so adding, removing or reordering one needs
	 * the same change there.
	 */
	private static final String ALL_SELECT_COLUMNS = " mpc_id, mpc_name, domain_id,  mpc_description, mpc_type, subchannels, created_on,  created_by, modified_on, modified_by ";
	/**
	 * This differs from the select list only by mpc_name_lc, and the placeholders in insert follow
	 * this order exactly.
	 */
	private static final String ALL_INSERT_COLUMNS = " mpc_id, mpc_name, mpc_name_lc, domain_id,  mpc_description, mpc_type, subchannels, created_on,  created_by, modified_on, modified_by ";
	
	protected static List<MessageChannelVO> getMessageChannels(Connection con, List<DomainVO> domains) throws DAOException {
		PreparedStatement stmt=null;
		MessageChannelVO vo;
		ResultSet rs;
		List<MessageChannelVO> mpcs=new ArrayList<MessageChannelVO>(10);
		
		try
		{
			// A null domain list returns an empty list without querying, but an empty list still
			// goes to the where-clause builder.
			if (domains==null)
				return(mpcs);
				
			stmt = con.prepareStatement(
						"select "+ALL_SELECT_COLUMNS
						+" from "+TABLE_NAME
						+RDBMSUtilities.getDomainWhereClause(domains, false, true)
						+" order by mpc_name_lc asc");
			
			// Binding starts after index 0 because the domain filter supplies the only
			// placeholders in this query.
			RDBMSUtilities.addDomainParameters(0, stmt, (domains));
			
			rs=stmt.executeQuery();
			
			while (rs.next())
			{
				vo=currentRowToVO(rs);
				mpcs.add(vo);
			}
			
			return(mpcs);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * The name is matched case-insensitively: lower(?) is compared with the stored lower-cased
	 * name, so "MPC-A" and "mpc-a" find the same row in the given domain. Only the first matching
	 * row is read, and NoDataFoundException is thrown when there is none.
	 */
	protected static MessageChannelVO findMessageChannel(Connection con, String mpcName, int domainId) throws DAOException {
		PreparedStatement stmt=null;
		MessageChannelVO vo=new MessageChannelVO();
		ResultSet rs;
		
		try
		{
			stmt = con.prepareStatement(
						"select "+ALL_SELECT_COLUMNS
						+" from "+TABLE_NAME
						+" where domain_id=? and mpc_name_lc=lower(?)");

			int paramIndex=0;
			stmt.setInt(++paramIndex,domainId);
			stmt.setString(++paramIndex,mpcName);

			rs=stmt.executeQuery();
			
			// The catch below handles only SQLException, so this exception reaches the caller as
			// thrown.
			if (!rs.next())
				throw new NoDataFoundException();
			
			vo=currentRowToVO(rs);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		return(vo);
	}
	
	protected static int insert(Connection con, MessageChannelVO vo) throws DAOException {
		PreparedStatement stmt=null;

		try
		{
			stmt = con.prepareStatement(
						"insert into "+TABLE_NAME
						+" ( "+ALL_INSERT_COLUMNS 
						+" ) values (?,?,lower(?), ?, ?, ?, ?, current_timestamp, lower(?), current_timestamp, lower(?))");
						
			// The same id is bound as mpc_id and returned, so the caller can refer to the new row
			// without reading it back.
			int newId=getNextId();
			
			int paramIndex=0;			
			stmt.setInt(++paramIndex,newId);			
			// The name is bound twice: raw for mpc_name, then through lower(?) for mpc_name_lc.
			stmt.setString(++paramIndex,vo.getName());			
			stmt.setString(++paramIndex,vo.getName());
			stmt.setInt(++paramIndex,vo.getDomain().getId());
			stmt.setString(++paramIndex,RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
			stmt.setString(++paramIndex,vo.getMessageChannelType().getCode());
			stmt.setString(++paramIndex,RDBMSUtilities.getBooleanAsString(vo.isHasSubchannels()));
			// The SQL lower-cases created_by and modified_by, while the timestamps come from the
			// database clock.
			stmt.setString(++paramIndex,vo.getCreatedBy());
			stmt.setString(++paramIndex,vo.getModifiedBy());
			
			stmt.executeUpdate();
					
			return(newId);
		}
		catch(SQLException e)
		{
			// Callers can catch integrity failures separately from other database errors.
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	/**
	 * Only the description and the modifier change; the name, domain, type and subchannel flag
	 * keep their inserted values. An id that matches no row updates nothing and is not reported.
	 */
	protected static void update(Connection con, MessageChannelVO vo) throws DAOException {
		PreparedStatement stmt=null;
		
		try
		{
			stmt = con.prepareStatement(
						"update "+TABLE_NAME
						+" set mpc_description=?, modified_by=?, modified_on=current_timestamp where mpc_id=?");
										
			int paramIndex=0;			
			stmt.setString(++paramIndex,RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
			stmt.setString(++paramIndex,vo.getModifiedBy());
			stmt.setInt(++paramIndex,vo.getId());
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	/**
	 * Returns the executeUpdate count, which is 0 when no row has the id.
	 */
	protected static int delete(Connection con, int messageChannelId) throws DAOException {
		PreparedStatement stmt=null;

		try
		{
			stmt = con.prepareStatement("delete from "+TABLE_NAME+" where mpc_id=?");

			int deleted=0;
			
			stmt.setInt(1,messageChannelId);
				
			deleted+=stmt.executeUpdate();			

			return(deleted);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	protected static MessageChannelVO getMessageChannel(Connection con, int mpcId) throws DAOException {
		PreparedStatement stmt=null;
		MessageChannelVO vo=new MessageChannelVO();
		ResultSet rs;
		
		try
		{
			stmt = con.prepareStatement(
						"select "+ALL_SELECT_COLUMNS
						+" from "+TABLE_NAME
						+" where mpc_id=?");

			int paramIndex=0;
			stmt.setInt(++paramIndex,mpcId);

			rs=stmt.executeQuery();
			
			if (!rs.next())
				throw new NoDataFoundException();
			
			vo=currentRowToVO(rs);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		return(vo);
	}	

	/**
	 * The domain is resolved through DomainWorker from the stored domain_id, the type is parsed
	 * from its code, and the subchannel flag is converted from its string form.
	 */
	private static MessageChannelVO currentRowToVO(ResultSet rs) throws SQLException {
		MessageChannelVO vo=new MessageChannelVO();
		
		int colIndex=0;
		vo.setId(rs.getInt(++colIndex));
		vo.setName(rs.getString(++colIndex));
		vo.setDomain(DomainWorker.getDomain(rs.getInt(++colIndex)));
		vo.setDescription(rs.getString(++colIndex));
		vo.setMessageChannelType(MessageChannelType.parse(rs.getString(++colIndex)));
		vo.setHasSubchannels(RDBMSUtilities.getStringAsBoolean(rs.getString(++colIndex)));
		vo.setCreatedOn(rs.getTimestamp(++colIndex));		
		vo.setCreatedBy(rs.getString(++colIndex));		
		vo.setModifiedOn(rs.getTimestamp(++colIndex));
		vo.setModifiedBy(rs.getString(++colIndex));		
		
		return(vo);
	}

	private static int getNextId() throws DAOException {
		return(RDBMSDataSource.getNextIntForSequence(TABLE_NAME));
	}	
}
