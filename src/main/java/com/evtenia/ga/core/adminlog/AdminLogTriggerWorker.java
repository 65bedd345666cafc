/*
 * Builds admin-log entries for trigger changes. The constructor takes the action type, the trigger
 * and the user session, copies the user's name and id, and looks up the active admin session.
 * marshallObject later turns the trigger into XML through its codec and gzips the UTF-8 bytes via
 * AdminLogUtilities.compressObject. The component getters read id, name and domain straight from
 * the same trigger.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogTriggerWorker extends AbstractAdminLogWorker
{
	private TriggerVO triggerVO = null;
	
	public AdminLogTriggerWorker(AdminActionType actionType, TriggerVO triggerVO, UserSession session)
	{
		super();
		this.actionType = actionType;
		adminUser = session.getUserName();
		adminUserId = session.getUserId();
		this.triggerVO = triggerVO;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}	
	
	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		Writer writer = null;
		try
		{
			TriggerVOCodec xmlbean = new TriggerVOCodec(this.triggerVO);
			writer = new StringWriter();
			// The string is read only once, after encode returns, so it holds the complete XML
			// document.
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(xmlbean, writer);
			return AdminLogUtilities.compressObject(writer.toString().getBytes("UTF-8"));			
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}	
		
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.TRIGGER; 
	}

	@Override
	public int getComponentId()
	{
		return this.triggerVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return this.triggerVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		// The trigger must have a domain set. If getDomain returns null, this call throws a
		// NullPointerException.
		return this.triggerVO.getDomain().getId();
	}
}
