/*
 * Backs a page that creates a new project in the session's current folder, optionally from a
 * template. preRenderView must run before the other members are used: it reads the folder id and
 * path from the session and loads the template list once. onComplete filters templates for an
 * autocomplete, and createProject passes the entered values to the project actions.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.projects.ProjectTemplate;
import com.evtenia.ga.projects.ProjectTemplateDAO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateProjectForm implements Serializable {
	private static final long serialVersionUID = 7705226058307448268L;
	private String category = null;
	private String name = null;
	private String description = null;
	private int categoryId = 0;
	private ProjectTemplate template = null;
	private List<ProjectTemplate> templates = null;

	public void preRenderView() {
		categoryId = ((CategoryVO) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey())).getId();
		category = (String) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
		
		// Templates load once per form instance, and a blank template is put first so the list
		// offers an empty choice.
		if(templates==null)
		{
			
			templates = new ProjectTemplateDAO().getTemplates(AdminClientUIUtilities.getCurrentLanguage());
			ProjectTemplate aux=new ProjectTemplate();
			aux.setName("");
			aux.setDescription("");
			templates.add(0,aux);
		}
	}

	/**
	 * An empty query returns the whole list, including the blank entry. Otherwise it returns
	 * templates whose name or description contains the query, ignoring case, which leaves out the
	 * blank entry.
	 */
	public List<ProjectTemplate> onComplete(String query) {
		List<ProjectTemplate> list=new ArrayList<ProjectTemplate>(10);
		if(StringUtilities.isEmpty(query))
			return templates;
		
		for(ProjectTemplate n:templates)
		{
			if(n.getName().toLowerCase().contains(query.toLowerCase()) || n.getDescription().toLowerCase().contains(query.toLowerCase()))
				list.add(n);
		}
		return list;
	}
	
	public final String getCategory() {
		return category;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name.trim();
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description.trim();
	}

	public ProjectTemplate getTemplate() {
		return template;
	}

	public void setTemplate(ProjectTemplate template) {
		this.template = template;
	}

	public List<ProjectTemplate> getTemplates() {
		return templates;
	}

	/**
	 * Navigates to configureProject on success; a null outcome keeps the user on this page.
	 */
	public String createProject() {
		AdminClientResponse response = AdminClientProjectActions.createProject(template, description, name, categoryId);

		String outcome = null;
		if (response.isSuccessful()) {
			outcome = "configureProject";
		}

		return outcome;
	}
}
