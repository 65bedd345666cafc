package com.evtenia.ga.core.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.as4.AS4EnqueueMessage;
import com.evtenia.ga.core.as4.AS4NoSubchannelException;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.PropertyVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;

import java.sql.Timestamp;
import java.util.List;

/**
 * The MessageChannelEntryAPI delegates data operations to the MessageChannelEntryController class.
 * 
 */
public class MessageChannelEntryAPI
{
	/**
	 * Loads the next available message for a pull processing mode.
	 * 
	 * @param pmode
	 * @return
	 * @throws DAOException
	 */
	public static MessageChannelEntryVO loadNextMessage(PullProcessingModeVO pmode) throws DAOException
	{
		return MessageChannelEntryController.loadNextMessage(pmode);
	}
	
	/**
	 * Enqueues a message in the message channel.
	 * 
	 * @param message
	 * @throws DAOException
	 * @throws NoDataFoundException
	 * @throws AS4NoSubchannelException
	 */
	public static void enqueueMessage(AS4EnqueueMessage message) throws DAOException, NoDataFoundException, AS4NoSubchannelException
	{
		MessageChannelEntryController.enqueueMessage(message);
	}
	
	/**
	 * Returns a result set of message channel entries, as determined by the input
	 * in the <code>searchRequest</code>.
	 * 
	 * @param searchRequest
	 * @return
	 * @throws DAOException
	 */
	public static GenericSearchResults<MessageChannelEntryVO> loadEntries(MessageChannelSearchRequest searchRequest) throws DAOException
	{
		return MessageChannelEntryController.loadEntries(searchRequest);
	}
	
	public static void deleteEntry(MessageChannelEntryVO entry) throws DAOException
	{
		// A null entry is silently ignored rather than rejected.
		if (entry == null)
			return;
		
		MessageChannelEntryController.deleteEntry(entry);
	}
	
	/**
	 * Deletes an array of MessageChannelEntryVOs, and returns the number of successful deletions.
	 * 
	 * @param entries
	 * @return
	 * @throws DAOException
	 */
	public static int deleteEntries(MessageChannelEntryVO[] entries) throws DAOException
	{
		// A null array counts as zero deletions; the controller is never called.
		if (entries == null)
			return 0;
		
		// Returns the count of successful deletions, which can be lower than entries.length.
		return MessageChannelEntryController.deleteEntries(entries);
	}
	
	/**
	 * Returns all filenames for attachments associated with the supplied entry ID.
	 * 
	 * @param entryId
	 * @return
	 * @throws DAOException
	 */
	public static List<String> loadAttachments (int entryId) throws DAOException
	{
		return MessageChannelEntryController.loadAttachments(entryId);
	}
	

	/**
	 * Returns a List of properties associated with the Entry ID supplied.
	 * 
	 * @param entryId
	 * @return
	 * @throws DAOException
	 */
	public static List<PropertyVO> getProperties(int entryId) throws DAOException
	{
		return MessageChannelEntryController.getProperties(entryId);
		
	}
	
	/**
	 * Marks a single message channel or subchannel entry as confirmed.
	 * 
	 * @param type
	 * @param entryId
	 * @param subchannelId
	 * @throws DAOException
	 */
	public static void markAsConfirmed(ChannelType type, int entryId, int subchannelId) throws DAOException
	{
		MessageChannelEntryController.markAsConfirmed(type, entryId, subchannelId);
	}
	
	/**
	 * Removes consumed entries according to the supplied timestamp.
	 * 
	 * Returns the rowcount affected.
	 * 
	 * @param purgeInterval
	 * @return
	 * @throws DAOException
	 */
	public static int deleteConsumedEntries(Timestamp purgeInterval) throws DAOException
	{
		// Returns the number of rows removed.
		return MessageChannelEntryController.deleteConsumedEntries(purgeInterval);
	}
	
}
