/*
 * Supplies the project designer's default rules and labels. Any component may be deleted or
 * copied, any component except a Module may be cut, only a Task or TaskContainer may be disabled,
 * and no attribute is ever reported as disabled. Headings are looked up as localized UI strings in
 * the admin client's current language.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.j2ee.ProjectComponentAttribute;
import com.evtenia.ga.core.project.MFTTaskVisibility;
import com.evtenia.ga.core.project.TaskVisibility;
import com.evtenia.ga.projects.ConfigureProjectComponentMessages;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

/**
 * Default implementation of the ProjectDesignerContext; no attributes are disabled.
 */
public class DefaultProjectDesignerContext extends ProjectDesignerContext
{
	@Override
	public TaskVisibility getTaskVisibility()
	{
		// A new MFTTaskVisibility is built on every call, so callers never share one instance.
		return new MFTTaskVisibility();
	}

	@Override
	public boolean isDeleteAllowed(ProjectComponentInterface projectComponent)
	{
		return true;
	}

	@Override
	public boolean isCopyAllowed(ProjectComponentInterface projectComponent)
	{
		return true;
	}

	@Override
	public boolean isCutAllowed(ProjectComponentInterface projectComponent)
	{
		return !(projectComponent instanceof Module);
	}

	@Override
	public boolean isDisableAllowed(ProjectComponentInterface projectComponent)
	{
		// Any other component type returns false here, so it cannot be disabled.
		return (projectComponent instanceof Task || projectComponent instanceof TaskContainer);
	}

	@Override
	public String getPageHeading()
	{
		// Resolved on each call, so a language switch takes effect on the next render.
		return ConfigureProjectComponentMessages.getUIString("heading.projectDesigner", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getOutlineHeader()
	{
		return ConfigureProjectComponentMessages.getUIString("labProjectOutline", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public boolean isDisabled(ProjectComponentAttribute attribute)
	{
		return false;
	}

	@Override
	public String getHelpId()
	{
		return "prjDesignFeatures";
	}
}
