/*
 * Stores and queries the entries of message channels in dpa_as4_mpc_entries, each tied to a
 * channel by mpc_id and carrying a status code. loadNextMessage picks up READY entries, and
 * markAsConsumed moves an entry to CONSUMED while stamping consumed_on. markAsConfirmed sets
 * CONFIRMED, and deleteConsumedEntries purges both of those states by consumed_on. Listing and
 * counting build the same filtered where clause and bind it the same way, so a page and its total
 * agree. Every method uses the caller's connection, closes its statement in finally and wraps
 * SQLException in DAOException.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelSearchRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MessageChannelEntryDAOImpl {

	public static final String TABLE_NAME = "dpa_as4_mpc_entries";
	
	/**
	 * insertEntry binds in this order, and loadNextMessage and loadEntries read results by
	 * position in it.
	 */
	private static final String ALL_COLUMNS = " entry_id, mpc_id, body_xml_file_path, conversation_id, attachment_count, entry_status, created_on ";
		
	protected static void markAsConsumed(Connection con, int entryId) throws DAOException {
		PreparedStatement stmt=null;
		
		try
		{
			// consumed_on is set only here, and a null consumed_on never satisfies the <=
			// comparison in deleteConsumedEntries.
			stmt = con.prepareStatement("update "+TABLE_NAME+" set entry_status=?, consumed_on=current_timestamp where entry_id=?");
			
			int paramIndex=0;						
			stmt.setString(++paramIndex,EntryStatus.CONSUMED.getCode());			
			stmt.setInt(++paramIndex,entryId);									
					
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	protected static void markAsConfirmed(Connection con, int entryId) throws DAOException {
		PreparedStatement stmt=null;
		
		try
		{
			// consumed_on is left alone, so an entry consumed earlier keeps that time after being
			// confirmed.
			stmt = con.prepareStatement("update "+TABLE_NAME+" set entry_status=? where entry_id=?");
			
			int paramIndex=0;						
			stmt.setString(++paramIndex,EntryStatus.CONFIRMED.getCode());
			stmt.setInt(++paramIndex,entryId);									
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	/**
	 * Returns the oldest READY entry of the channel by created_on, reading only the first row. The
	 * status is not changed here, so the same entry comes back until the caller marks it consumed.
	 * When nothing is ready, NoDataFoundException names the channel id.
	 */
	protected static MessageChannelEntryVO loadNextMessage(Connection con, int mpcId) throws DAOException {
		int paramIndex;
		ResultSet rs;
		PreparedStatement stmt=null;
		
		try
		{
			stmt = con.prepareStatement(				
					"select "+ALL_COLUMNS
					+" from "+TABLE_NAME
					+" where mpc_id=? and entry_status=? order by created_on asc");
			
			paramIndex=0;						
			stmt.setInt(++paramIndex,mpcId);
			stmt.setString(++paramIndex, EntryStatus.READY.getCode());
   			
			rs=stmt.executeQuery();
			
			if (rs.next())
			{
				int i=0;
				MessageChannelEntryVO mpce=new MessageChannelEntryVO(false);
				
				mpce.setEntryId(rs.getInt(++i));
				mpce.setMpcId(rs.getInt(++i));
				// This reverses the space stored by insertEntry for an empty body path.
				mpce.setBodyXMLPath(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				mpce.setConversationId(rs.getString(++i));
				mpce.setAttachmentCount(rs.getInt(++i));					
				mpce.setStatus(EntryStatus.parse(rs.getString(++i)));					
				mpce.setCreatedOn(rs.getTimestamp(++i));
				
				return(mpce);
			}

			throw new NoDataFoundException("No Messages found: "+mpcId);
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
		
	/**
	 * A count query returns one row even for an unknown channel, which yields 0.
	 */
	protected static int getEntryCount(Connection con, int mpcId) throws DAOException {
		int paramIndex;
		ResultSet rs;
		PreparedStatement stmt=null;
		
		try
		{
			stmt = con.prepareStatement("select count(entry_id) from "+TABLE_NAME+" where mpc_id=?");
			
			paramIndex=0;						
			stmt.setInt(++paramIndex,mpcId);
			
			rs=stmt.executeQuery();
			
			if (rs.next())
				return(rs.getInt(1));
			
			throw new NoDataFoundException("No Message Channel found: "+mpcId);
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static int insertEntry(Connection con, int mpcId, String bodyXMLPath, String conversationId, int attachmentCount,  EntryStatus status) throws DAOException {
		int paramIndex;
		PreparedStatement stmt=null;
		
		try
		{
			// created_on is taken from the database clock rather than from the caller.
			stmt = con.prepareStatement("insert into "+TABLE_NAME+" ( "+ALL_COLUMNS+" ) values (?, ?, ?, ?, ?, ?, current_timestamp)");
			
			int newId=getNextId();
			paramIndex=0;			
			stmt.setInt(++paramIndex, newId);			
			stmt.setInt(++paramIndex, mpcId);
			// An empty path is stored through getEmptyStringAsSpace and turned back by
			// getSpaceAsEmptyString when read.
			stmt.setString(++paramIndex, RDBMSUtilities.getEmptyStringAsSpace(bodyXMLPath));
			stmt.setString(++paramIndex, conversationId);
			stmt.setInt(++paramIndex,attachmentCount);
			stmt.setString(++paramIndex, status.getCode());
			
			stmt.executeUpdate();
						
			return(newId);
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Paging happens in Java: rows before getOffset are skipped, then at most getItemsPerPage
	 * entries are built. For example, offset 20 and 10 items per page skip rows 1 to 20 and return
	 * rows 21 to 30, or fewer if the result ends. The break test runs after an entry is added, so
	 * 0 items per page still returns one entry.
	 */
	protected static List<MessageChannelEntryVO> loadEntries(Connection con, MessageChannelSearchRequest request) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs;
		List<MessageChannelEntryVO> entries=new ArrayList<MessageChannelEntryVO>(10);
		
		try
		{
			String sql=
					"select "+ALL_COLUMNS
					+" from "+TABLE_NAME
					+" where mpc_id=? "
					+ RDBMSUtilities.getFiltersClause(con, true, request.getFilters());
			
			// the sort column is concatenated into the SQL, so only plain column identifiers are accepted
			if (request.getSortColumn()!=null && request.getSortColumn().matches("[A-Za-z_][A-Za-z0-9_]*"))
				sql=sql+" order by "+request.getSortColumn()+" "+request.getSortOrder().getCode();
		    		
			stmt = con.prepareStatement(sql);
			// A fetch size equal to one page is a hint to the driver and does not limit the rows
			// read.
			stmt.setFetchSize(request.getItemsPerPage());
			
			int paramIndex=0;
			stmt.setInt(++paramIndex,request.getMessageChannel().getId());
			// paramIndex is 1 here, so the filter values bind from the second placeholder after
			// mpc_id.
			RDBMSUtilities.setFilterParameters(paramIndex, stmt, request.getFilters());
			
			rs=stmt.executeQuery();
			
			int count=0;
			int offset=0;
			
			while (rs.next())
			{
				// skip rows before the requested page
				if (offset < request.getOffset())
				{
					offset++;
					continue;
				}
				
				int i=0;
				MessageChannelEntryVO mpce=new MessageChannelEntryVO(false);
				
				mpce.setEntryId(rs.getInt(++i));
				mpce.setMpcId(rs.getInt(++i));
				mpce.setBodyXMLPath(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				mpce.setConversationId(rs.getString(++i));
				mpce.setAttachmentCount(rs.getInt(++i));					
				mpce.setStatus(EntryStatus.parse(rs.getString(++i)));					
				mpce.setCreatedOn(rs.getTimestamp(++i));
				
				entries.add(mpce);
				count++;
		
				if (count >= request.getItemsPerPage())
					break;
			}
			
			return(entries);			
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
	
	/**
	 * This uses the same where clause as loadEntries, without order, offset or page size, so it
	 * counts every row that loadEntries pages through.
	 */
	protected static int loadEntriesCount(Connection con, MessageChannelSearchRequest request) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs;
		
		try
		{
			String sql="select count(*) from "+TABLE_NAME+" where mpc_id=? "+RDBMSUtilities.getFiltersClause(con, true, request.getFilters());
			
			stmt = con.prepareStatement(sql);
						
			int paramIndex=0;
			stmt.setInt(++paramIndex,request.getMessageChannel().getId());
			
			RDBMSUtilities.setFilterParameters(paramIndex, stmt, request.getFilters());
	
			rs=stmt.executeQuery();
			
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			
			return(rs.getInt(1));			
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
		
	/**
	 * One prepared statement is reused, executing once per id, and the counts are summed. Missing
	 * ids add 0, and so does a repeated id after its first delete. For example, [5, 5, 9] with
	 * rows 5 and 9 present returns 2. If an execution fails, earlier deletes have already run on
	 * the connection, and whether they stay depends on the caller's transaction.
	 */
	protected static int deleteMultiple(Connection con, int[] entryIds) throws DAOException {
		PreparedStatement stmt=null;

		try
		{
			stmt = con.prepareStatement("delete from "+TABLE_NAME+" where entry_id=?");

			int deleted=0;
			
			for (int i=0; i< entryIds.length; i++)
			{
				stmt.setInt(1,entryIds[i]);
					
				deleted+=stmt.executeUpdate();
			}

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
	
	protected static int getEntryCountInDomain(Connection con, int domainId) throws DAOException {
		int paramIndex;
		ResultSet rs;
		PreparedStatement stmt=null;
		
		try
		{
			// The subquery limits the count to entries of channels that belong to the domain; 0
			// results when the domain has none.
			stmt = con.prepareStatement("select count(entry_id) from "+TABLE_NAME+" where mpc_id in (select mpc_id from "+MessageChannelDAOImpl.TABLE_NAME+" where domain_id=? )");
			
			paramIndex=0;						
			stmt.setInt(++paramIndex,domainId);
			
			rs=stmt.executeQuery();
			
			if (rs.next())
				return(rs.getInt(1));
			
			return(0);
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static int deleteConsumedEntries(Connection con, Timestamp consumedBefore) throws DAOException {
		PreparedStatement stmt=null;

		try
		{
			// The time boundary is inclusive, and entries in any other status are kept whatever
			// their consumed_on.
			stmt = con.prepareStatement("delete from "+TABLE_NAME+" where consumed_on <= ? and entry_status in (?, ?)");
			
			stmt.setTimestamp(1,consumedBefore);
			stmt.setString(2, EntryStatus.CONSUMED.getCode());
			stmt.setString(3, EntryStatus.CONFIRMED.getCode());
				
			return(stmt.executeUpdate());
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
	
	private static int getNextId() throws DAOException {
		return(RDBMSDataSource.getNextIntForSequence(TABLE_NAME));
	}	
}
