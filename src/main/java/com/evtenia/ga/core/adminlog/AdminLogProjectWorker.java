/*
 * Builds admin log entries for a project and stores a compressed UTF-8 XML snapshot of it. One
 * constructor takes a live Project and produces the XML lazily in marshallObject. The other takes
 * ready XML text and an explicit user name and id. marshallObject caches the generated text in
 * projectXML, so the conversion runs at most once per worker. The id, name and domain always come
 * from projectVO.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.Decompiler;
import com.evtenia.ga.projects.Project;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogProjectWorker extends AbstractAdminLogWorker
{
	private ProjectVO projectVO = null;
	private Project project = null;
	private String projectXML = null;
	/**
	 * Kept for its locale, which is used when project XML must be generated.
	 */
	private UserSession userSession = null;
	
	public AdminLogProjectWorker(AdminActionType actionType, ProjectVO projectVO, Project project, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.projectVO = projectVO;
		this.project = project;
		this.userSession = userSession;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}
	
	/**
	 * projectXML must be non-null here, because marshallObject falls back to converting the
	 * project field, which this constructor leaves null.
	 */
	public AdminLogProjectWorker(AdminActionType actionType, String adminUser, int adminUserId, ProjectVO projectVO, 
		String projectXML, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = adminUser;
		this.adminUserId = adminUserId;
		this.projectVO = projectVO;
		this.projectXML = projectXML;
		this.userSession = userSession;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.PROJECT;
	}

	@Override
	public int getComponentId()
	{
		return projectVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return projectVO.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// XML is generated only when none was supplied, using the session's locale. The result is
		// stored in the field so later calls reuse it.
		if(projectXML == null)
		{
			projectXML = new Decompiler(userSession.getLocale()).decompile(project);
			// The XML declaration is prepended only to generated text; supplied XML is used as
			// given.
			projectXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				projectXML;
		}
		
		byte[] buffer = null;
		
		// When isEmpty reports the text empty, null is returned and nothing is compressed.
		if(!StringUtilities.isEmpty(projectXML))
			buffer = AdminLogUtilities.compressObject(projectXML.getBytes("UTF-8"));
		
		return buffer;
	}

	@Override
	protected int getDomainId()
	{
		return projectVO.getDomain().getId();
	}
}
