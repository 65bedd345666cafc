/*
 * Records resource changes in the admin log with a compressed, encoded copy of the resource.
 * marshallObject encodes the resource object held by resourceVO through ResourceAPI under a fresh
 * SystemSession, then compresses the bytes. The id, name and domain also come from resourceVO.
 * restoreVersion and compareVersions are overridden with empty bodies.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.resource.ResourceVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogResourceWorker extends AbstractAdminLogWorker
{
	private ResourceVO resourceVO = null;
	
	public AdminLogResourceWorker(AdminActionType actionType, ResourceVO resourceVO, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.resourceVO = resourceVO;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	/**
	 * Empty override: calling it has no effect for resources.
	 */
	@Override
	public void restoreVersion()
	{
	}

	@Override
	public void compareVersions()
	{
	}

	@Override
	protected byte[] marshallObject() throws IPWorksZipException, EncodingException, AdminLogException
	{
		byte[] buffer = null;
		byte[] encodedResource = null;
		
		try
		{
			// Encoding runs under a new SystemSession rather than the admin's session, which this
			// worker does not keep.
			encodedResource = ResourceAPI.encode(new SystemSession(), resourceVO.getResourceObject());
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new EncodingException(e);
		} 
		catch (EncodingException e)
		{
			throw new EncodingException(e);
		}
		
		// The encoded bytes are passed to compression unchanged, with no empty check beforehand.
		buffer = AdminLogUtilities.compressObject(encodedResource);
		
		return buffer;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.RESOURCE;
	}

	@Override
	public int getComponentId()
	{
		return resourceVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return resourceVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		return resourceVO.getDomain().getId();
	}

}
