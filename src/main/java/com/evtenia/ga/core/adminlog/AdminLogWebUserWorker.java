/*
 * Logs web user changes to the admin log. The component id is passed to the constructor separately
 * instead of being read from the user object, while the name and domain come from the WebUserVO.
 * The constructor also copies the acting user's name and id and looks up the active admin session.
 * marshallObject encodes the user with WebUserVOCodec, turning off the codec's
 * setFilteringPeSITInfo flag first, and returns the gzipped UTF-8 XML.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogWebUserWorker extends AbstractAdminLogWorker
{
	/**
	 * Starts at -1 but is always replaced by the constructor argument, so getComponentId returns
	 * whatever the caller supplied.
	 */
	private int componentId = -1;
	private WebUserVO webUserVO = null;
	
	public AdminLogWebUserWorker(AdminActionType actionType, int componentId, WebUserVO webUserVO, UserSession session)
	{
		super();
		this.actionType = actionType;
		this.componentId = componentId;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		this.webUserVO = webUserVO;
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
			WebUserVOCodec xmlbean = new WebUserVOCodec(this.webUserVO);
			// The flag is set before encode so that it applies to the XML being produced.
			xmlbean.setFilteringPeSITInfo(false);
			writer = new StringWriter();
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
		return ComponentType.WEBUSER;
	}

	@Override
	public int getComponentId()
	{
		return this.componentId;
	}

	@Override
	public String getComponentName()
	{
		return webUserVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		// Throws a NullPointerException if the user has no domain.
		return webUserVO.getDomain().getId();
	}
}
