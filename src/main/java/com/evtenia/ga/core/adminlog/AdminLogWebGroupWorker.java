/*
 * Produces admin-log entries for web group changes. The constructor records the action, the acting
 * user's name and id, and the active admin session found by session id, and keeps the web group
 * for later calls. marshallObject encodes the group through its codec into XML, turns it into
 * UTF-8 bytes and compresses them with AdminLogUtilities. The component getters read the group's
 * id, name and domain.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogWebGroupWorker extends AbstractAdminLogWorker
{
	private WebGroupVO webGroupVO = null;
	
	public AdminLogWebGroupWorker(AdminActionType actionType, WebGroupVO webGroupVO, UserSession session)
	{
		super();
		this.actionType = actionType;
		adminUser = session.getUserName();
		adminUserId = session.getUserId();
		this.webGroupVO = webGroupVO;
		// The active session is looked up here, at construction time, not when the entry is
		// written.
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}	
	
	@Override
	public void restoreVersion()
	{
	}
	
	@Override
	public void compareVersions()
	{
		
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		Writer writer = null;
		try
		{
			WebGroupVOCodec xmlbean = new WebGroupVOCodec(this.webGroupVO);
			writer = new StringWriter();
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(xmlbean, writer);
			// Explicit UTF-8 keeps the stored bytes independent of the platform charset and
			// matches the UTF-8 decoding in AdminLogUtilities.uncompressObject.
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
		return ComponentType.WEBGROUP; 
	}

	@Override
	public int getComponentId()
	{
		return this.webGroupVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return this.webGroupVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		return this.webGroupVO.getDomain().getId();
	}
}
