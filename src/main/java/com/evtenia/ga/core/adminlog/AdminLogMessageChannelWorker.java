/*
 * Records an admin action on a message channel. Unlike most of the simpler workers shown, its
 * domain id comes from the channel's own domain rather than the constant -1. The channel's id and
 * name become the component id and name, and no serialized payload is produced.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogMessageChannelWorker extends AbstractAdminLogWorker
{
	private MessageChannelVO channelVO = null;

	public AdminLogMessageChannelWorker(AdminActionType type,
			MessageChannelVO channelVO, UserSession sess)
	{
		actionType = type;
		adminUser = sess.getUserName();
		adminUserId = sess.getUserId();
		this.channelVO = channelVO;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}

	@Override
	protected int getDomainId()
	{
		// Reads through the channel to its domain. A channel whose getDomain() returns null makes
		// this call throw NullPointerException.
		return channelVO.getDomain().getId();
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.MESSAGE_CHANNEL;
	}

	@Override
	public int getComponentId()
	{
		// Read on each call from the stored channel, so it reflects the channel's id at logging
		// time.
		return channelVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return channelVO.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException
	{

		return null;
	}

}
