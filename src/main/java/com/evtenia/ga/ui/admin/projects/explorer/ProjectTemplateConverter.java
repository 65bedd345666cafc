/*
 * JSF converter that maps a project template to its name and back. getAsObject reads the
 * createProjectForm request attribute and returns the first of its templates whose name matches
 * the submitted value, ignoring case, or null when none matches. getAsString returns the
 * template's name, or an empty string for any value that is not a ProjectTemplate, including null.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.ga.projects.ProjectTemplate;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ProjectTemplateConverter implements Converter {

	public ProjectTemplateConverter() {
		super();
	}

	public Object getAsObject(
		FacesContext context,
		UIComponent component,
		String value)
		throws ConverterException {

		ProjectTemplate pt = null;

		// Conversion depends on this form already being on the request.
		CreateProjectForm form =
			(CreateProjectForm) UIUtilities.getRequest().getAttribute(
				"createProjectForm");

		List<ProjectTemplate> templates = form.getTemplates();

		for (ProjectTemplate p : templates) {

			if (p.getName().equalsIgnoreCase(value)) {

				pt = p;

				break;
			}
		}

		return pt;
	}

	public String getAsString(
		FacesContext context,
		UIComponent component,
		Object value) {

		String s = "";

		if (value instanceof ProjectTemplate) {

			ProjectTemplate pt = (ProjectTemplate) value;

			s = s + pt.getName();
		}

		return s;
	}

}
