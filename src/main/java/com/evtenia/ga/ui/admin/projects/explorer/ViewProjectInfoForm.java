/*
 * Read-only view bean that exposes a ProjectVO's fields to a project info page and formats its
 * timestamps with the current settings' format. setProjectVO must be called before any project
 * getter, because they all dereference vo directly.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

public class ViewProjectInfoForm 
{
	private ProjectVO
		vo = null;
	private String
		category = null;
	private boolean
		renderOutline = false;
	
	/**
	 * Outline rendering is on by default, overriding the field's false initializer.
	 */
	public ViewProjectInfoForm() 
	{
		super();
		renderOutline = true;
	}

	public void setProjectVO(ProjectVO vo)
	{
		this.vo = vo;
	}
	
	public String getCreatedBy()
	{
		return vo.getCreatedBy();
	}

	public String getCreatedOn()
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(vo.getCreatedOn());
	}
	
	public String getDescription()
	{
		return vo.getDescription();
	}
	
	public String getDomain()
	{
		return vo.getDomain().getName();
	}
	
	public int getId()
	{
		return vo.getId();
	}

	public String getModifiedBy()
	{
		return vo.getModifiedBy();
	}
	
	public String getModifiedOn()
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(vo.getModifiedOn());
	}

	public String getName()
	{
		return vo.getName();
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getLastRunUser()
	{
		return vo.getLastRunUser();
	}

	/**
	 * A project that has never run gives an empty string; the created and modified times have no
	 * such null guard.
	 */
	public String getLastRunTime()
	{
		if (vo.getLastRunTime() != null)
			return DPASettings.getCurrentSettings().getTimestampFormat().format(vo.getLastRunTime()); 
		return "";	
	}

	public void setRenderOutline(boolean renderOutline)
	{
		this.renderOutline = renderOutline;
	}

	public boolean isRenderOutline()
	{
		return renderOutline;
	}
	
	/**
	 * A navigation form in the request takes priority over the default project browser.
	 */
	public String done()
	{
		BaseNavigationForm navigationForm = (BaseNavigationForm)UIUtilities.getRequest().getAttribute("navigationForm");
		if (navigationForm != null)
			return navigationForm.getNavigationRule();
		return "browseProjects";
	}
	
	/**
	 * The domain is shown only outside agent mode and when DomainAPI reports a multi-domain
	 * environment.
	 */
	public boolean isRenderDomain()
	{
		return !AdminClientUIUtilities.isAgentMode() && 
				DomainAPI.isMultiDomainEnvironment();
	}
}
