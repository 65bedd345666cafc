/*
 * Reads and changes message channel (MPC) records through the DAO classes, opening one database
 * connection per call and closing it in a finally block. Save and delete run on a connection
 * opened with getConnection(false) and end in an explicit commit, or in a rollback when a
 * DAOException is thrown. Inside that transaction they also write an admin log entry, so the log
 * entry is kept or undone together with the data change.
 */
package com.evtenia.ga.core.as4.messagechannel;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogMessageChannelWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelNameDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullPModeDAO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public class MessageChannelController
{

	/**
	 * Uses one connection for the channel list and for every per-channel count query, and runs the
	 * count queries only when loadMessageCounts is true.
	 */
	protected static List<MessageChannelVO> getMessageChannels(List<DomainVO> domains, boolean loadMessageCounts) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			List<MessageChannelVO> messageChannels = MessageChannelDAO.getMessageChannels(connection, domains);
			
			if (loadMessageCounts)
			{
				// Overwritten on each pass through the loop; no running total is kept across
				// channels.
				int messageCount = 0;
				
				for (MessageChannelVO vo : messageChannels)
				{
					// For subchannelized entities, obtain total number of entries that exist in any subchannel.
					// Otherwise, get count of entries that directly belong to the MPC.
					messageCount = (vo.isHasSubchannels()) ? MessageSubchannelEntryDAO.getEntryCount(connection, vo.getId()) : MessageChannelEntryDAO.getEntryCount(connection, vo.getId());
					// For example, a channel with subchannels gets the total number of entries
					// across all of its subchannels, not a count from the channel's own entry
					// table.
					vo.setMessageCount(messageCount);
				}
			}
			
			return messageChannels;
			
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}
	
	/**
	 * An ID below 1 marks a new record, so ID 0 inserts a row and copies the generated ID back
	 * into vo. Any other ID updates the existing row.
	 */
	protected static void save(UserSession loggedInUser, MessageChannelVO vo) throws DAOException, ValidationException
	{
		Connection connection = null;
		MessageChannelVO previousValues = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			vo.setModifiedBy(loggedInUser.getUserName());

			AdminActionType logType = null;
			
			// New record.
			if (vo.getId()<1)
			{
				vo.setCreatedBy(loggedInUser.getUserName());
				int channelId = MessageChannelDAO.insert(connection, vo);
				vo.setId(channelId);
				logType = AdminActionType.ADD;
				
				// If the entity does not have subchannels, add a name record for it.
				if (!vo.isHasSubchannels())
				{

					// A name record is created only for channels without subchannels, which
					// matches delete removing the MPC name record only in that case.
					MessageChannelNameDAO.insertRecord(connection, vo.getId(), vo.getName(), vo.getDomain().getId(), ChannelType.MESSAGE_CHANNEL);
				}
			}
			// Updated record.
			else
			{
				// Load the stored values for comparison in the admin log.
				previousValues = MessageChannelDAO.findMessageChannel(connection, vo.getName(), vo.getDomain().getId());
				
				// Update the sub/MPC.
				MessageChannelDAO.update(connection, vo);
				logType = AdminActionType.UPDATE;
			}
			
			// Runs on the same connection before the commit, so a failure while logging rolls back
			// the insert or update as well.
			insertAdminLogEntry(connection, logType, loggedInUser, vo, previousValues);

			RDBMSDataSource.commit(connection);
		}
		catch (DAOException e)
		{
			// Undoes all work done on this connection before the DAOException is rethrown to the
			// caller.
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		
	}
	
	/**
	 * Deletes dependent rows before the MPC itself: pull PModes first, then either each
	 * subchannel's entries and name followed by the subchannels, or the MPC's name record. The
	 * returned count comes only from the final MPC delete.
	 */
	protected static int delete(UserSession loggedInUser, MessageChannelVO vo) throws DAOException
	{
		Connection connection = null;
		int rowsAffected = 0;
		
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			
			// Delete all pull PModes belonging to this MPC.
			PullPModeDAO.deleteByMPC(connection, vo.getId());
			
			// If we have subchannels...
			if (vo.isHasSubchannels())
			{
				// Get list of subchannels for this MPC
				List<MessageSubchannelVO> subchannels = MessageSubchannelDAO.getSubchannels(connection, vo.getId());
				
				// For each subchannel:
				for (MessageSubchannelVO subchannel : subchannels)
				{
					// 1. Delete all entries from the subchannel
					MessageSubchannelEntryDAO.deleteEntries(connection, subchannel.getId());
					
					// 2. Delete the name (if one exists)
					MessageChannelNameDAO.deleteSubchannelRecord(connection, subchannel.getId());
				}

				// Runs after the loop, so every subchannel's entries and name are already gone
				// when the subchannel rows are removed.
				MessageSubchannelDAO.deleteByMPCId(connection, vo.getId());
			}
			// No subchannels; delete the MPC's name record
			else
			{
				MessageChannelNameDAO.deleteMPCRecord(connection, vo.getId());
			}
			

			// Finally, delete the MPC.
			rowsAffected =  MessageChannelDAO.delete(connection, vo.getId());
			// Passes null as the previous values, so no field comparison is made for a delete.
			insertAdminLogEntry(connection, AdminActionType.DELETE, loggedInUser, vo, null);

			RDBMSDataSource.commit(connection);
			
			return rowsAffected;
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}

	}
	
	protected static MessageChannelVO getMessageChannel(int id) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			return MessageChannelDAO.getMessageChannel(connection, id);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);

		}
	}
	
	protected static boolean hasEntries(int id) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			// Returns true only when the entry count is above zero.
			return (MessageSubchannelEntryDAO.getEntryCountForSubchannel(connection, id) > 0);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);

		}
	}
	
	/**
	 * Builds the list of changed fields only for an UPDATE that has stored previous values; for
	 * ADD and DELETE it stays null. Any DAOException raised while logging is wrapped in an
	 * AdminLogException.
	 */
	private static void insertAdminLogEntry(Connection connection, AdminActionType logType, UserSession loggedInUser, MessageChannelVO newValues, MessageChannelVO previousValues) throws AdminLogException
	{
		List updatedFields = null;
		
		try
		{
			// If this is a modified record, let's compare old values against new ones.
			if  (previousValues!=null && logType==AdminActionType.UPDATE)
			{
				updatedFields = Comparator.compareMessageChannels(newValues, previousValues); 
			}
			
			new AdminLogMessageChannelWorker(logType, newValues, loggedInUser).logEvent(connection, updatedFields, loggedInUser.getLocale());
		}
		catch (DAOException e)
		{
			throw new AdminLogException(e);
		}

	}
}
