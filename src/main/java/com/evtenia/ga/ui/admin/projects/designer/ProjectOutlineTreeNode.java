package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.projects.Else;
import com.evtenia.ga.projects.If;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;

/**
 * Serializable class which encapsulates formatted project component information.
 *
 */
public class ProjectOutlineTreeNode implements Serializable
{

	private static final long serialVersionUID = -4832115514334680165L;
	private ProjectComponentInterface projectComponent = null;
	private String icon = null;
	private boolean isSelected = false;
	/**
	 * Snapshot taken when the node was created, kept apart from the live values so they can be
	 * compared with later edits.
	 */
	private String originalLabel = null;
	private String originalDescription = null;
	private boolean originalDisabled = false;

	/**
	 * Creates an unselected ProjectOutlineTreeNode instance.
	 * 
	 * @param component
	 */
	public ProjectOutlineTreeNode(ProjectComponentInterface component)
	{
		this(component, false);
	}

	/**
	 * Creates a ProjectOutlineTreeNode instance.
	 * @param component
	 * @param isSelected
	 */
	public ProjectOutlineTreeNode(ProjectComponentInterface component, boolean isSelected)
	{
		this(component, isSelected, component.getDisplayString(), component.isDisabled(), null);
	}

	/**
	 * Creates a ProjectOutlineTreeNode instance with the parameter original display string,
	 * disabled state and description.  A null description is replaced by the current one.
	 * @param component
	 * @param isSelected
	 * @param origLabel
	 * @param isDisabled
	 * @param description
	 */
	public ProjectOutlineTreeNode(ProjectComponentInterface component, boolean isSelected, String origLabel, boolean isDisabled, String description)
	{
		this.projectComponent = component;
		this.icon = projectComponent.getDisplayIcon();
		this.isSelected = isSelected;
		this.originalLabel = origLabel;
		this.originalDisabled = isDisabled;
		if (description == null)
		{
			// The default description is read from the component now, including the session
			// category path for projects.
			description = getDescription();
		}
		this.originalDescription = description;
	}

	public ProjectComponentInterface getProjectComponent()
	{
		return projectComponent;
	}

	public String getName()
	{
		return this.projectComponent.getDisplayString();
	}

	public String getDescription()
	{
		String toolTip = this.projectComponent.getDisplayTooltip();

		// for component projects, include the category path in the description
		if (projectComponent instanceof Project)
		{
			// The category path gets a trailing slash before it is prefixed, e.g. "Finance" and
			// "Daily" give "Finance/Daily".
			String path = (String) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
			if (path != null)
			{
				if (!path.endsWith("/"))
				{
					path += "/";
				}
				toolTip = path + toolTip;
			}
		}
		if (toolTip == null) toolTip = "";

		// add any comments to the tool tip
		if (!StringUtilities.isEmpty(projectComponent.getComment()))
		{
			// The comment follows a blank line, using CRLF line breaks.
			toolTip += "\r\n\r\n" + projectComponent.getComment();
		}
		return toolTip;
	}

	public String getIcon()
	{
		if (isDisabled())
		{
			// The disabled icon is a prefixed file name, e.g. "disabled-task.png", and follows the
			// live disabled state rather than the original one.
			return "disabled-" + this.icon;
		} else
		{
			return this.icon;
		}
	}

	public boolean isDisabled()
	{
		return projectComponent.isDisabled();
	}

	public String getStyleClass()
	{
		String className = "ProjectTreeNode";

		// add the base class
		className += " " + projectComponent.getTagName() + "_Tag";

		// if the component type exists, add it as a class
		if (projectComponent.getComponentType() != null)
		{
			// A component with no component type is styled by its parent's tag instead. Such a
			// component must have a parent, or this throws.
			className += " " + projectComponent.getComponentType();
		} else
		{
			// component did not have a component type, so add the parent
			// component's tag name as a class with _Child indication
			className += " " + projectComponent.getParent().getTagName() + "_Child ChildNode";
		}

		// examine component specific formatting and styles
		if (projectComponent instanceof Module)
		{
			// add module name
			className += " Mod" + ((Module) projectComponent).getName();
		}
		if (isSelected)
		{
			className += " selectedComp";
		}
		return className;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean isDropBeforeAllowed()
	{
		// Nothing may be dropped before a Project or an Else.
		if (projectComponent instanceof Project || projectComponent instanceof Else)
		{
			return false;
		}
		return true;
	}

	public boolean isDropAfterAllowed()
	{
		if (projectComponent instanceof Project) return false;
		// Once an If has an Else, a drop after the If is refused, since it would separate the Else
		// from its If.
		if (projectComponent instanceof If)
		{
			If ic = (If) projectComponent;
			Else elseC = ic.getElseElement();
			if (elseC != null) return false;
		}
		return true;
	}

	public String getOriginalLabel()
	{
		return originalLabel;
	}

	public void setOriginalLabel(String originalLabel)
	{
		this.originalLabel = originalLabel;
	}

	public boolean isOriginalDisabled()
	{
		return originalDisabled;
	}

	public void setOriginalDisabled(boolean originalDisabled)
	{
		this.originalDisabled = originalDisabled;
	}

	/**
	 * @return the originalDescription
	 */
	public String getOriginalDescription()
	{
		return originalDescription;
	}

	/**
	 * @param originalDescription the originalDescription to set
	 */
	public void setOriginalDescription(String originalDescription)
	{
		this.originalDescription = originalDescription;
	}

}
