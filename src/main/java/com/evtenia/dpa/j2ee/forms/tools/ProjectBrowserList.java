/*
 * Builds one level of a project browser as an XML bean and serializes it to a string. Each
 * constructor sets the fields that loadChildren reads, then fills the inherited children list. A
 * category id of 0 adds one root folder per domain. Any other id adds the projects under that
 * category that the user may execute, when projects are included, followed by that category's
 * sub-folders. encode() then writes the bean through XMLBeanEncoder under the "projectList" tag.
 */
package com.evtenia.dpa.j2ee.forms.tools;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectBrowserList extends AbstractXMLBean
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectBrowserList.class);
	private static final String TAG_NAME="projectList";
	
	/**
	 * Zero selects the root branch of loadChildren; any other value is treated as a category id to
	 * expand.
	 */
	private int categoryId = 0;
	private UserSession userSession = null;
	private boolean includeProjects = true;
	/**
	 * Only loadRoots reads this list, so the no-argument and single-domain constructors leave it
	 * null.
	 */
	private List<DomainVO> domains = null;
	
	public ProjectBrowserList()
	{
		
	}
		
	/**
	 * The domain is looked up from domainId before loading. A null agentConsoleSession makes
	 * loadChildren take the root category from the domain and build an authorization context
	 * without agent details.
	 */
	public ProjectBrowserList(int categoryId,UserSession userSession,
	  boolean includeProjects,int domainId,
	  AgentConsoleSession agentConsoleSession)
	{
		this.categoryId = categoryId;
		this.userSession = userSession;
		this.includeProjects = includeProjects;
		
        DomainVO domain = DomainAPI.getDomain(domainId);
        
		loadChildren(domain,agentConsoleSession);
	}
	
	/**
	 * categoryId is forced to 0, so each listed domain contributes exactly one root folder;
	 * domains must not be null.
	 */
	public ProjectBrowserList(UserSession userSession,
	  boolean includeProjects,List<DomainVO> domains)
	{
		super();
		this.categoryId = 0;
		this.userSession = userSession;
		this.includeProjects = includeProjects;
		this.domains = domains;
		
		loadRoots();
	}
	
	private void loadRoots()
	{
	    Iterator<DomainVO> it = domains.iterator();
	    while(it.hasNext())
	    {
	        // Passing a null session makes each root come from domain.getRootCategory().
	        loadChildren(it.next(),null);
	    }
	}
	
	private void loadChildren(DomainVO domain,AgentConsoleSession agentConsoleSession)
	{
		// The root branch returns after adding its single folder, so no projects or sub-folders
		// are loaded at this level.
		if(categoryId == 0)
		{
			CategoryVO cvo = null;
			// The label stays "Root" unless there is no agent session and the environment is
			// multi-domain. For example, two domains named Sales and Ops in a multi-domain setup
			// give two root folders labelled Sales and Ops.
			String name = "Root";
			try
			{
				if(agentConsoleSession == null)
				{
					cvo = CategoryAPI.getDetails(domain.getRootCategory());
					if(DomainAPI.isMultiDomainEnvironment())
					    name = domain.getName();
				}
				else
					cvo = agentConsoleSession.getRootCategory();
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(),e);
				// A lookup failure adds nothing for this domain; loadRoots still goes on to the
				// next domain.
				return;
			}
			ProjectFolderTreeNode ftn = new ProjectFolderTreeNode(cvo,name);
			children.add(ftn);			
			return;
		}
		// This probe carries only an id and a domain and is used as the query key for both the
		// project lookup and the category lookup.
		CategoryVO cvo = new CategoryVO();
		cvo.setId(categoryId);
		cvo.setDomain(domain);
		
		if(includeProjects)
		{
			List<ProjectVO> plist = null;
			try
			{
				plist = ProjectAPI.getProjects(cvo);
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(),e);
				return;
			}
			AuthorizationContext auth = null;
			// With an agent session, the context also carries the agent flag and the session id,
			// so the permission check runs in agent terms.
			if(agentConsoleSession != null)
				auth  = new AuthorizationContext(userSession.getUserId(),agentConsoleSession.isAgent(),agentConsoleSession.getId());
			else
				auth = new AuthorizationContext(userSession.getUserId());
			Iterator<ProjectVO> it = plist.iterator();
			while(it.hasNext())
			{
				ProjectVO pvo = it.next(); 
				// Projects that fail the PROJECTS_EXECUTE check are dropped silently, and the
				// projects that pass are added before any folders.
				if(AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_EXECUTE, auth, pvo))
					children.add(new ProjectTreeNode(pvo));
			}	
		}
		
		List<CategoryVO> categoryList = null;
		try
		{ 
			categoryList = CategoryAPI.getChildren(cvo);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			// If the folder lookup fails, projects already added remain in the list.
			return;
		}
		Iterator<CategoryVO> it = categoryList.iterator();
		while(it.hasNext())
		{
			cvo = it.next();
			// An empty description is turned into null before the folder node copies it.
			if(StringUtilities.isEmpty(cvo.getDescription()))
				cvo.setDescription(null);
			ProjectFolderTreeNode ftn = new ProjectFolderTreeNode(cvo,cvo.getName());			
			children.add(ftn);
		}
	}
	
	/**
	 * Returns null when encoding fails; the writer is closed in every case.
	 */
	public String encode()
	{
		String xml = null;
		Writer writer = new StringWriter();
		XMLBeanEncoder encoder = new XMLBeanEncoder();
		try
		{
			encoder.encode(this, writer);
			xml = writer.toString();
		}
		catch(EncodingException e)
		{
			LOGGER.error(e.getMessage(),e);
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch(IOException e)
			{
				LOGGER.error(e.getMessage(),e);
			}
		}
		return xml;		
	}
	
	@Override
	public String getTagName() 
	{
		return TAG_NAME;
	}
	
	public ProjectTreeNode createProjectElement()
	{
		return new ProjectTreeNode();
	}
	
	public ProjectFolderTreeNode createFolderElement()
	{
		return new ProjectFolderTreeNode();
	}
}
