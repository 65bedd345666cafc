/*
 * Static front for message channel metadata that forwards each call and its Connection to
 * MessageChannelDAOImpl. Callers get back the implementation's results and DAOExceptions
 * unchanged.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

/**
 * Data Access Object for Message Channel meta-data.
 *
 */
public class MessageChannelDAO
{
	/**
	 * Passes visibleDomains through as given; any filtering by domain happens in the
	 * implementation.
	 */
	public static List<MessageChannelVO> getMessageChannels(Connection conn, List<DomainVO> visibleDomains) throws DAOException
	{
		return MessageChannelDAOImpl.getMessageChannels(conn, visibleDomains);
	}
	
	/**
	 * A channel is located by its name together with a user-management domain id, not by name
	 * alone.
	 */
	public static MessageChannelVO findMessageChannel(Connection conn, String channelName, int usermgmtDomainId) throws DAOException
	{
		return MessageChannelDAOImpl.findMessageChannel(conn, channelName, usermgmtDomainId);
	}
	
	/**
	 * Returns the int produced by the implementation's insert unchanged.
	 */
	public static int insert(Connection conn, MessageChannelVO vo) throws DAOException
	{
		return MessageChannelDAOImpl.insert(conn, vo);
	}
	
	public static void update(Connection conn, MessageChannelVO vo) throws DAOException
	{
		MessageChannelDAOImpl.update(conn, vo);
	}
	
	public static int delete(Connection conn, int id) throws DAOException
	{
		return MessageChannelDAOImpl.delete(conn, id);
	}
	
	public static MessageChannelVO getMessageChannel(Connection conn, int id) throws DAOException
	{
		return MessageChannelDAOImpl.getMessageChannel(conn, id);
	}
}
