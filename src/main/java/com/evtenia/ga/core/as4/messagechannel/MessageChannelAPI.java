package com.evtenia.ga.core.as4.messagechannel;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Arrays;
import java.util.List;

/**
 * The MessageChannelAPI delegates data operations to the MessageChannelController class.
 * 
 *
 */
public class MessageChannelAPI
{
	
	/**
	 * Loads a list of MessageChannelVO instances that belong to a specific domain.
	 * 
	 * @param domain
	 * @return
	 * @throws DAOException
	 */
	public static List<MessageChannelVO> getMessageChannels(DomainVO domain) throws DAOException
	{
		// Wraps the single domain in a one-element list and skips the message counts, so this call
		// costs one query.
		return getMessageChannels(Arrays.asList(domain), false);
	}

	/**
	 * Same as the three-argument version with loadMessageCounts false, so messageCount is left
	 * unset.
	 */
	public static List<MessageChannelVO> getMessageChannels(List<DomainVO> domains) throws DAOException
	{
		return getMessageChannels(domains, false);
	}
	
	
	/**
	 * Returns a List of MessageChannelVOs that belong to the domains provided.
	 * 
	 * If <code>loadMessageCounts</code> is <code>true</code>, the <code>messageCount</code> values will
	 * be set with the number of entries for the respective MPCs.
	 * 
	 * @param domains
	 * @param loadMessageCounts
	 * @return
	 * @throws DAOException
	 */
	public static List<MessageChannelVO> getMessageChannels(List<DomainVO> domains, boolean loadMessageCounts) throws DAOException
	{
		// Counting adds one query per returned channel, so pass true only when the counts are
		// needed.
		return MessageChannelController.getMessageChannels(domains, loadMessageCounts);
	}
	
	/**
	 * Saves a MessageChannelVO to the database.
	 * 
	 * @param loggedInUser
	 * @param vo
	 * @throws DAOException
	 */
	public static void save(UserSession loggedInUser, MessageChannelVO vo) throws DAOException, ValidationException
	{
		// The controller treats an id below 1 as a new record and anything else as an update, all
		// in one transaction.
		MessageChannelController.save(loggedInUser, vo);
	}
	
	/**
	 * Deletes a MessageChannelVO from the database.
	 * 
	 * Returns the rowcount deleted.
	 * 
	 * @param loggedInUser
	 * @param vo
	 * @return
	 * @throws DAOException
	 */
	public static int delete(UserSession loggedInUser, MessageChannelVO vo) throws DAOException
	{
		// Besides the channel row, this also removes its pull PModes, subchannels, subchannel
		// entries and name records; nothing is removed if any DAO call fails.
		return MessageChannelController.delete(loggedInUser, vo);
	}
	
	/**
	 * Retrieves an individual MessageChannelVO record from the database.
	 * 
	 * @param mpcId
	 * @return
	 * @throws DAOException
	 */
	public static MessageChannelVO getMessageChannel(int mpcId) throws DAOException
	{
		return MessageChannelController.getMessageChannel(mpcId);
	}
	
	/**
	 * Returns <code>true</code> if the supplied subchannel ID has any entries
	 * associated with it; <code>false</code> otherwise.
	 * 
	 * @param subchannelId
	 * @return
	 * @throws DAOException
	 */
	public static boolean subchannelHasEntries(int subchannelId) throws DAOException
	{
		// True only when the count is above zero.
		return MessageChannelController.hasEntries(subchannelId);
	}

}
