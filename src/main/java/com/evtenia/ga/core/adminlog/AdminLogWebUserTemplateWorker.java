/*
 * Captures web user template changes for the admin log. Identity fields come from the session and
 * from AdminService at construction, and the template object is kept for later calls.
 * marshallObject serializes the template through WebUserTemplateVOCodec with the default bean
 * config and returns the gzipped UTF-8 XML. The getters report it as a WEB_USER_TEMPLATE component
 * keyed by its template id.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.WebUserTemplateVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogWebUserTemplateWorker extends AbstractAdminLogWorker
{
	private WebUserTemplateVO templateVO = null;
	
	public AdminLogWebUserTemplateWorker(AdminActionType actionType, WebUserTemplateVO templateVO, UserSession session)
	{
		super();
		this.actionType = actionType;
		adminUser = session.getUserName();
		adminUserId = session.getUserId();
		this.templateVO = templateVO;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}	
	
	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		Writer writer = null;
		try
		{
			WebUserTemplateVOCodec xmlbean = new WebUserTemplateVOCodec(this.templateVO);
			writer = new StringWriter();
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(xmlbean, writer);
			// Failures from encoding or compression propagate to the caller. The finally block
			// only closes the writer and ignores any error from that close.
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
		return ComponentType.WEB_USER_TEMPLATE; 
	}

	@Override
	public int getComponentId()
	{
		// The logged id comes from getTemplateId, not from a generic getId.
		return this.templateVO.getTemplateId();
	}

	@Override
	public String getComponentName()
	{
		return this.templateVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		// The template must have a domain; otherwise this dereference throws a
		// NullPointerException.
		return this.templateVO.getDomain().getId();
	}
}
